/*
 * Static helpers for a Bluetooth screen: a touch listener that tints a view's background while it
 * is pressed, lookups that turn a BluetoothClass or an array of ParcelUuid into display text, and
 * a location check that picks its method by API level. Two instance methods, used through an
 * object rather than the class, find a spinner row by its text and show a long toast. No method
 * keeps state between calls, so they can be called in any order.
 */
package com.welnovik.bluetooth;

import android.bluetooth.BluetoothClass;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

public class BluetoothUtils {
    /**
     * Down lays Color.LTGRAY over the background drawable with SRC_ATOP, so only its opaque pixels
     * are tinted, and up removes the filter again. The view must have a background, or the first
     * down throws a NullPointerException.
     */
    public static void setTouchHighlight(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every action other than down and up, including moves, leaves the filter as it
                // is.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getBackground().clearColorFilter();
                        break;
                    default:
                        return false;
                }
                // Reached only after down or up changed the filter; the default branch returns
                // before this, so moves cause no redraw.
                view.invalidate();
                // Returning false leaves the event unconsumed, so the view's own press and click
                // handling still runs after the tint.
                return false;
            }
        });
    }


    /**
     * Maps the combined major and minor class to an upper-case label, mostly the constant's name
     * with underscores as spaces and sometimes its prefix dropped: COMPUTER_LAPTOP gives "LAPTOP".
     * A null class and an unlisted value both give "", so callers can't tell those apart.
     */
    public static String getDeviceClassName(BluetoothClass bluetoothClass) {
        if(bluetoothClass==null) return "";

        int deviceClass = bluetoothClass.getDeviceClass();
        switch (deviceClass) {
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                return "CAMCORDER";


            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                return "CAR AUDIO";


            // Handsfree and headphones share the label "AUDIO VIDEO", so the text alone does not
            // say which of the two a device reported.
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                return "AUDIO VIDEO";


            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                return "AUDIO VIDEO";


            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                return "WEARABLE HEADSET";


            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                return "HIFI AUDIO";


            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                return "LOUDSPEAKER";


            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                return "MICROPHONE";


            case BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED:
                return "AUDIO VIDEO UNCATEGORIZED";


            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                return "PORTABLE AUDIO";


            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                return "SET TOP BOX";


            case BluetoothClass.Device.AUDIO_VIDEO_VCR:
                return "VCR";


            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                return "VIDEO CAMERA";


            case BluetoothClass.Device.COMPUTER_DESKTOP:
                return "COMPUTER DESKTOP";


            case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
                return "COMPUTER HANDHELD PC PDA";


            case BluetoothClass.Device.COMPUTER_LAPTOP:
                return "LAPTOP";


            case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
                return "COMPUTER PALM SIZE PC PDA";


            case BluetoothClass.Device.COMPUTER_SERVER:
                return "COMPUTER SERVER";


            case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
                return "COMPUTER UNCATEGORIZED";


            case BluetoothClass.Device.PHONE_CELLULAR:
                return "PHONE CELLULAR";


            case BluetoothClass.Device.PHONE_CORDLESS:
                return "PHONE CORDLESS";


            case BluetoothClass.Device.PHONE_ISDN:
                return "PHONE ISDN";


            case BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY:
                return "PHONE MODEM OR GATEWAY";


            case BluetoothClass.Device.PHONE_SMART:
                return "PHONE SMART";


            case BluetoothClass.Device.PHONE_UNCATEGORIZED:
                return "PHONE UNCATEGORIZED";


            case BluetoothClass.Device.TOY_CONTROLLER:
                return "TOY CONTROLLER";


            case BluetoothClass.Device.TOY_DOLL_ACTION_FIGURE:
                return "TOY DOLL ACTION FIGURE";


            case BluetoothClass.Device.TOY_GAME:
                return "TOY GAME";


            case BluetoothClass.Device.TOY_ROBOT:
                return "TOY ROBOT";


            case BluetoothClass.Device.TOY_UNCATEGORIZED:
                return "TOY UNCATEGORIZED";


            case BluetoothClass.Device.TOY_VEHICLE:
                return "TOY VEHICLE";


            case BluetoothClass.Device.WEARABLE_GLASSES:
                return "WEARABLE GLASSES";


            case BluetoothClass.Device.WEARABLE_HELMET:
                return "WEARABLE HELMET";


            case BluetoothClass.Device.WEARABLE_JACKET:
                return "WEARABLE JACKET";


            case BluetoothClass.Device.WEARABLE_PAGER:
                return "WEARABLE PAGER";


            case BluetoothClass.Device.WEARABLE_UNCATEGORIZED:
                return "WEARABLE UNCATEGORIZED";


            case BluetoothClass.Device.WEARABLE_WRIST_WATCH:
                return "WEARABLE WRIST WATCH";


            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                return "VIDEO CONFERENCING";


            case BluetoothClass.Device.COMPUTER_WEARABLE:
	                return "COMPUTER WEARABLE";


	            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
	                return "VIDEO DISPLAY AND LOUDSPEAKER";


	            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
	                return "VIDEO GAMING TOY";


	            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR:
	                return "MONITOR";


	            case BluetoothClass.Device.HEALTH_BLOOD_PRESSURE:
	                return "HEALTH BLOOD PRESSURE";


	            case BluetoothClass.Device.HEALTH_UNCATEGORIZED:
	                return "HEALTH UNCATEGORIZED";


	            case BluetoothClass.Device.HEALTH_DATA_DISPLAY:
	                return "HEALTH DATA DISPLAY";


	            case BluetoothClass.Device.HEALTH_GLUCOSE:
	                return "HEALTH GLUCOSE";


	            case BluetoothClass.Device.HEALTH_PULSE_OXIMETER:
	                return "HEALTH PULSE OXIMETER";


	            case BluetoothClass.Device.HEALTH_PULSE_RATE:
	                return "HEALTH PULSE RATE";


	            case BluetoothClass.Device.HEALTH_WEIGHING:
	                return "HEALTH WEIGHING";


	            case BluetoothClass.Device.HEALTH_THERMOMETER:
	                return "HEALTH THERMOMETER";


	            // Values from major classes with no case here, such as peripherals or imaging
	            // devices, end up as the empty string.
	            default:
                return "";
        }
    }

    /**
     * Puts one UUID per line with no trailing newline: for entries a and b the result is "a\nb". A
     * null or empty array gives "". Each element must be non-null, since getUuid is called on it.
     */
    public static String uuidsToString(ParcelUuid[] uuid) {
        String uuids="";
        if(uuid!=null) {
            String divideString = "";
            for (int index = 0; index < uuid.length; index++) {
                // The separator stays "" for the first entry and is "\n" from the second on, so
                // the string never starts with a newline.
                if(index>0) divideString = "\n";
                ParcelUuid content = uuid[index];
                uuids+=divideString+content.getUuid();
            }
        }
        return uuids;
    }



    public static String getAppId() {
        return "YOUR_APP_ID";
    }

    /**
     * From API 28 it asks LocationManager directly; below that it reads the secure LOCATION_MODE
     * setting, where every mode other than off counts as enabled. The boxed result is never null
     * on either path.
     */
    public static Boolean isLocationEnabled(Context context) {
        // Only the pre-P branch assigns this, so the initial 0 is never read.
        int locationMode = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        } else {
            // A missing setting falls back to LOCATION_MODE_OFF, so it counts as disabled.
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * Returns the first position whose item text equals text ignoring case, so "example fan"
     * matches "Example Fan". A miss, or a null text, returns 0, the same as a match on the first
     * row; callers needing to spot a miss must check that item. Every item must be non-null.
     */
    public int findSpinnerPosition(Spinner spinner, String text)
    {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(text)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * The message comes first and the context second, the reverse of the order Toast.makeText
     * takes.
     */
    public void showToast(String msg, Context context) {
        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
    }
}
