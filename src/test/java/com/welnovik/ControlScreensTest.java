/*
 * Drives three control screens through Robolectric: the stored-button screen, the typed-command
 * screen and ledControl. The Bluetooth helpers come from AppTest, and each test checks what a
 * screen writes to its socket, what it shows and where it goes when it leaves. The builder helpers
 * save "HC-05" as the connected device first, because the titles read that name. Tests that need a
 * failed connect turn the shadow adapter off before building the screen. The rotation test swaps
 * the AsyncTask executor so the connect step waits until the test runs it.
 */
package com.welnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControlScreensTest extends AppTest {

    /**
     * Reads the title of the app_bar Toolbar. A null title would throw here, so the screen under
     * test must have set one.
     */
    static String title(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.app_bar)).getTitle().toString();
    }

    void assertBackToMain(Activity screen) {
        assertEquals(ActivityBluetoothMain.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * This is the shared check for a failed connect: the toast appears, the saved device id is
     * emptied, and the app returns to the main screen.
     */
    void assertFailedConnectClearsTheDevice(Activity screen) {
        assertEquals("Connection Failed. Is it a SPP Bluetooth? Try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("", storage.getConnectedBluetoothId());
        assertBackToMain(screen);
    }

    /**
     * The device is saved before the screen is built so it can put the name in its title. The
     * address goes in under the main screen's extra key. setup() runs the lifecycle through
     * resume, and the tests find the socket already connected when this returns.
     */
    ButtonSendCommand buttons() {
        storage.saveConnectedBluetooth("HC-05", ADDRESS);
        Intent intent = new Intent(app, ButtonSendCommand.class).putExtra(ActivityBluetoothMain.EXTRA_DEVICE_ADDRESS, ADDRESS);
        return Robolectric.buildActivity(ButtonSendCommand.class, intent).setup().get();
    }

    @Test
    public void storedButtonsSendTheirBluetoothCommands() throws Exception {
        radioOn();
        ButtonSendCommand screen = buttons();
        assertEquals("Connected to HC-05", title(screen));
        assertTrue(screen.socket.isConnected());

        // Row 0 is the first stored command, and its on control sends "1". Row 1's off control
        // sends "4".
        View light = row(screen, R.id.commandList, 0);
        assertEquals("1. Example Light Example Room One", text(light, R.id.txtDeviceName));
        light.findViewById(R.id.txtBleOnCmd).performClick();
        assertEquals("1", sent(screen.socket));
        row(screen, R.id.commandList, 1).findViewById(R.id.txtBleOffCmd).performClick();
        assertEquals("4", sent(screen.socket));
    }

    @Test
    public void aStoredVoicePhraseSendsItsCommandAndAnUnknownOneNothing() throws Exception {
        radioOn();
        ButtonSendCommand screen = buttons();
        screen.findViewById(R.id.btnVoice).performClick();
        // The voice button starts speech recognition for a result, and both replies below are
        // delivered against that same request.
        ShadowActivity.IntentForResult speech = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());

        // "Light On" matches a stored phrase and sends "1". "open the door" matches none, so
        // nothing more reaches the socket and a toast names the phrase. The extra "other"
        // candidate adds nothing to what is sent.
        for (String phrase : new String[] {"Light On", "open the door"}) {
            Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                    new ArrayList<>(Arrays.asList(phrase, "other")));
            shadowOf(screen).receiveResult(speech.intent, Activity.RESULT_OK, heard);
        }
        assertEquals("1", sent(screen.socket));
        assertEquals("\"open the door\" is not a stored voice command.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controlScreenLeavesByTypedCommandsBackOrAFailedConnect() {
        radioOn();
        ButtonSendCommand screen = buttons();
        // Switching to typed commands must close the link before the next screen opens, and must
        // finish this screen.
        screen.findViewById(R.id.btnCustomCommand).performClick();
        assertFalse(screen.socket.isConnected());
        assertEquals(CustomCommandActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        screen = buttons();
        // Back also closes the socket and finishes the screen.
        screen.onBackPressed();
        assertFalse(screen.socket.isConnected());
        assertTrue(screen.isFinishing());

        // With the adapter off, the connect in the next built screen fails.
        shadowOf(adapter).setEnabled(false);
        assertFailedConnectClearsTheDevice(buttons());
        // A screen built without the address extra goes straight back to main.
        assertBackToMain(Robolectric.buildActivity(ButtonSendCommand.class).setup().get());
    }

    /**
     * Unlike buttons(), this passes no address extra, so the typed screen depends only on the
     * saved device.
     */
    CustomCommandActivity typed() {
        storage.saveConnectedBluetooth("HC-05", ADDRESS);
        return Robolectric.buildActivity(CustomCommandActivity.class).setup().get();
    }

    @Test
    public void typedTextIsSentAsTypedAndAnswered() throws Exception {
        radioOn();
        CustomCommandActivity screen = typed();
        assertEquals("Connected to HC-05", title(screen));
        // The log's first row is the outgoing "1. Connecting to HC-05", and the second is an
        // incoming row that starts with "2. " and a newline. Only the first line or the first four
        // characters are compared.
        assertEquals("1. Connecting to HC-05", text(row(screen, R.id.recyclerView, 0), R.id.txtMsgOut).split("\n")[0]);
        assertEquals("2. \n", text(row(screen, R.id.recyclerView, 1), R.id.txtMsgIn).substring(0, 4));

        EditText input = screen.findViewById(R.id.txtCommand);
        // Leading and trailing spaces are kept, so the socket gets " led ON " unchanged. The field
        // is then cleared, "Ok" is spoken, and the third log row shows the command.
        input.setText(" led ON ");
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(" led ON ", sent(screen.socket));
        assertEquals("", input.getText().toString());
        assertEquals("Ok", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals("1.  led ON ", text(row(screen, R.id.recyclerView, 2), R.id.txtMsgOut).split("\n")[0]);
        // The field must stay focusable after sending so the next command can be typed.
        assertTrue(input.isFocusable() && input.isFocusableInTouchMode());

        // Submitting the now empty field must write nothing new to the socket.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("", sent(screen.socket));
    }

    @Test
    public void typedCommandsNeedASavedDeviceThatConnects() {
        radioOn();
        // No device is saved yet in this test, so the typed screen returns to main.
        assertBackToMain(Robolectric.buildActivity(CustomCommandActivity.class).setup().get());
        shadowOf(adapter).setEnabled(false);
        assertFailedConnectClearsTheDevice(typed());
    }

    @Test
    public void backFromTypedCommandsClosesTheLinkAndReturnsToTheButtons() {
        radioOn();
        CustomCommandActivity screen = typed();
        // Back from typed commands closes the socket and returns to ButtonSendCommand, not to the
        // main screen.
        screen.onBackPressed();
        assertFalse(screen.socket.isConnected());
        assertEquals(ButtonSendCommand.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * ledControl takes its address under DeviseList's extra key, and nothing is saved first. The
     * controller is returned so a test can drive rotation and teardown.
     */
    ActivityController<ledControl> ledController() {
        Intent intent = new Intent(app, ledControl.class).putExtra(DeviseList.EXTRA_DEVICE_ADDRESS, ADDRESS);
        return Robolectric.buildActivity(ledControl.class, intent).setup();
    }

    ledControl led() {
        return ledController().get();
    }

    @Test
    public void ledButtonsSendTheirLetters() throws Exception {
        radioOn();
        ledControl screen = led();
        assertEquals(ADDRESS, screen.socket.getRemoteDevice().getAddress());
        // In this order the ten buttons send a through h, then y for all on and z for all off, one
        // letter each. The status line shows the last letter sent.
        int[] buttons = {R.id.button1On, R.id.button1Off, R.id.button2On, R.id.button2Off, R.id.button3On,
                R.id.button3Off, R.id.button4On, R.id.button4Off, R.id.buttonAllOn, R.id.buttonAllOff};
        for (int button : buttons) {
            screen.findViewById(button).performClick();
        }
        assertEquals("abcdefghyz", sent(screen.socket));
        assertEquals("Send On Comand: z", text(screen.getWindow().getDecorView(), R.id.txtViewBtnPressed));
    }

    @Test
    public void ledDisconnectAndAFailedConnectLeave() {
        radioOn();
        ledControl screen = led();
        // Disconnect closes the socket and finishes the screen.
        screen.findViewById(R.id.buttonDisCont).performClick();
        assertFalse(screen.socket.isConnected());
        assertTrue(screen.isFinishing());

        // With the adapter off, the connect fails, the toast is shown and the screen finishes.
        shadowOf(adapter).setEnabled(false);
        screen = led();
        assertEquals("Connection Failed. Is it a SPP Bluetooth? Try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ledKeepsItsLinkThroughARotationAndClosesItWhenDestroyed() {
        radioOn();
        // Connect tasks collect in this list instead of running, so the rotation happens before
        // the link is up.
        List<Runnable> connects = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(connects::add);
        ActivityController<ledControl> controller = ledController();
        ledControl screen = controller.get();
        Configuration turned = new Configuration(screen.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Getting the same instance back shows ledControl is not recreated by the rotation. A
        // single queued connect shows the rotation did not start a second one.
        controller.configurationChange(turned);
        assertSame(screen, controller.get());
        assertEquals(1, connects.size());

        // Runs the held connect, then idles the main looper so the work it posted there finishes
        // before the socket is checked.
        connects.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.socket.isConnected());
        // Destroying the screen, reached through pause and stop, must close the link.
        controller.pause().stop().destroy();
        assertFalse(screen.socket.isConnected());
    }
}
