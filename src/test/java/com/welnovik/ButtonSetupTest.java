/*
 * Robolectric tests of the button settings list, the edit and add screens and
 * ButtonDatabaseHelper. As the assertions show, each test starts from a database holding two
 * example buttons for Example Room One: Example Light with order 1 and Example Fan with order 2.
 * Screens are built with Robolectric and driven through their views. Results are read back through
 * storage or by rebuilding the settings list.
 */
package com.welnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.welnovik.database.ButtonDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ButtonSetupTest extends AppTest {

    static View row(Activity settings, int position) {
        // recyclerviewaqi is the settings screen's list.
        return row(settings, R.id.recyclerviewaqi, position);
    }

    static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The data class is named in full because the settings activity in this package has the same
     * simple name.
     */
    List<com.welnovik.bluetooth.ButtonSettings> buttons() {
        return storage.getAllButtons();
    }

    @Test
    public void settingsListsTheButtonsInOrderWithTheIconOfTheirType() {
        // "Other" and lowercase "light" expect the socket icon, like "Socket", while "Kitchen Fan"
        // expects the fan icon.
        String[] types = {"Kitchen Fan", "Light", "TV", "AC", "Camera", "Lock", "Socket", "Other", "light"};
        int[] icons = {R.drawable.fanicon, R.drawable.lighticon, R.drawable.tvscreen, R.drawable.airconditioner,
                R.drawable.cameraicon, R.drawable.lockicon, R.drawable.socket, R.drawable.socket, R.drawable.socket};
        for (int i = 0; i < types.length; i++) {
            // Orders run from 10 down to 2. For example, i = 8 saves order 2, tying Example Fan,
            // and is expected at row 2, after the fan that was saved before it.
            storage.saveButton(0, "Room Two", "Button " + i, "on " + i, "off " + i, "a" + i, "b" + i, types[i], 10 - i);
        }
        Activity settings = Robolectric.buildActivity(ButtonSettings.class).setup().get();

        View first = row(settings, 0);
        // The row title is the order, a dot, the name and the device id; the type text goes in
        // txtorderBy.
        assertEquals("1. Example Light Example Room One", text(first, R.id.btnName));
        assertEquals("Light", text(first, R.id.txtorderBy));
        assertEquals("Voice On: light on", text(first, R.id.btnVoiceOnCmd));
        assertEquals("Voice Off: light off", text(first, R.id.btnVoiceOffCmd));
        assertEquals("Ble On: 1", text(first, R.id.btnBleOn));
        assertEquals("Ble Off: 2", text(first, R.id.btnBleOff));
        assertEquals("2. Example Fan Example Room One", text(row(settings, 1), R.id.btnName));
        // Button i has order 10 - i and is expected at row 10 - i, so rows 2 to 10 hold the nine
        // added buttons.
        for (int i = 0; i < types.length; i++) {
            View row = row(settings, 10 - i);
            assertEquals(types[i], text(row, R.id.txtorderBy));
            // getCreatedFromResId tells which drawable the row's icon background was made from.
            assertEquals(icons[i], shadowOf(row.findViewById(R.id.img).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void rowMenuDeletesAButtonAndOpensEditWithItsId() {
        Activity settings = Robolectric.buildActivity(ButtonSettings.class).setup().get();
        row(settings, 0).findViewById(R.id.textViewOptions).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Deleting the first row removes Example Light from storage and from the shown list, so
        // Example Fan moves up to row 0.
        menu.getMenu().performIdentifierAction(R.id.delete, 0);

        assertEquals(1, buttons().size());
        RecyclerView list = settings.findViewById(R.id.recyclerviewaqi);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("2. Example Fan Example Room One", text(row(settings, 0), R.id.btnName));

        row(settings, 0).findViewById(R.id.textViewOptions).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.edit, 0);
        Intent edit = nextStarted();
        assertEquals(EditButton.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the button's SR id under the key Sr.
        assertEquals(buttons().get(0).id, edit.getExtras().getInt("Sr"));
    }

    EditButton edit(int id) {
        // EditButton loads the stored button whose id is given as Sr.
        Intent intent = new Intent(app, EditButton.class).putExtra("Sr", id);
        return Robolectric.buildActivity(EditButton.class, intent).setup().get();
    }

    @Test
    public void editShowsTheButtonAndSavesAChangedName() {
        // Index 1 of getAllButtons is Example Fan.
        int fan = buttons().get(1).id;
        EditButton screen = edit(fan);
        assertEquals("2", text(screen.getWindow().getDecorView(), R.id.txtbtnOrder));
        assertEquals("Example Room One", text(screen.getWindow().getDecorView(), R.id.txtDevicesID));
        assertEquals("Example Fan", text(screen.getWindow().getDecorView(), R.id.txtBtnName));
        assertEquals("start fan", text(screen.getWindow().getDecorView(), R.id.txtbtnVoiceOnCmd));
        assertEquals("4", text(screen.getWindow().getDecorView(), R.id.txtbtnBleOffCmd));
        // The spinner is set to the stored category.
        assertEquals("Fan", ((Spinner) screen.findViewById(R.id.txtBtnType)).getSelectedItem());

        // Surrounding spaces are trimmed before saving, and the unchanged category stays Fan.
        fill(screen, R.id.txtBtnName, " Ceiling Fan ");
        screen.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Details updated successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("Ceiling Fan", storage.getButton(fan + "").name);
        assertEquals("Fan", storage.getButton(fan + "").category);
    }

    @Test
    public void editRefusesClashesAndEmptyFieldsAndCancelWritesNothing() {
        int fan = buttons().get(1).id;
        EditButton screen = edit(fan);
        // A name already used by another button is refused with the clash toast.
        fill(screen, R.id.txtBtnName, "Example Light");
        screen.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Button Name, Bluetooth Command or Voice Command already saved.", ShadowToast.getTextOfLatestToast());

        fill(screen, R.id.txtBtnName, "Ceiling Fan");
        // With both the Bluetooth On command and the device id empty, only the Bluetooth On toast
        // appears, so that check comes first and the screen stays open.
        fill(screen, R.id.txtbtnBleOnCmd, "");
        fill(screen, R.id.txtDevicesID, "");
        screen.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Provide Bluetooth On Command.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Cancel finishes without saving: the name and the Bluetooth On command keep their stored
        // values.
        screen.findViewById(R.id.btnCancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("Example Fan", storage.getButton(fan + "").name);
        assertEquals("3", storage.getButton(fan + "").bleOnCmd);
    }

    @Test
    public void addButtonFromSettingsSavesANewButtonThatSettingsLists() {
        Activity settings = Robolectric.buildActivity(ButtonSettings.class).setup().get();
        settings.findViewById(R.id.txtaddbutton).performClick();
        Intent add = nextStarted();
        assertEquals(AddButton.class.getName(), add.getComponent().getClassName());
        AddButton screen = Robolectric.buildActivity(AddButton.class, add).setup().get();
        assertEquals("Add Button", screen.getSupportActionBar().getTitle());

        // An empty form fails on the name first.
        screen.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Provide Name", ShadowToast.getTextOfLatestToast());
        fill(screen, R.id.txtBtnName, "Example Light");
        fill(screen, R.id.txtbtnVoiceOnCmd, "lamp on");
        fill(screen, R.id.txtbtnVoiceOffCmd, "lamp off");
        fill(screen, R.id.txtbtnBleOnCmd, "5");
        fill(screen, R.id.txtbtnBleOffCmd, "6");
        fill(screen, R.id.txtbtnOrder, "3");
        fill(screen, R.id.txtDevicesID, "Example Room One");
        // Example Light clashes with the stored example, so nothing is inserted and two buttons
        // remain.
        screen.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Button Name, Bluetooth Command or Voice Command already saved.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, buttons().size());

        // The trailing space is trimmed; spinner position 5 is the Lock type, as the reloaded row
        // shows.
        fill(screen, R.id.txtBtnName, "Lamp ");
        ((Spinner) screen.findViewById(R.id.txtBtnType)).setSelection(5);
        screen.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Button saved successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        Activity reloaded = Robolectric.buildActivity(ButtonSettings.class).setup().get();
        // Order 3 places the new button third, after the examples with orders 1 and 2.
        assertEquals("3. Lamp Example Room One", text(row(reloaded, 2), R.id.btnName));
        assertEquals("Lock", text(row(reloaded, 2), R.id.txtorderBy));
    }

    @Test
    public void storageKeepsOneConnectedDeviceAndMapsVoicePhrases() {
        assertEquals(2, buttons().size());
        assertEquals("", storage.getConnectedBluetoothId());
        // Arguments are name, then address; a second save replaces the first, so one row remains.
        storage.saveConnectedBluetooth("HC-05", ADDRESS);
        storage.saveConnectedBluetooth("Lamp", "66:77:88:99:AA:BB");
        SQLiteDatabase db = storage.getReadableDatabase();
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "currentConnectedBleTB"));
        assertEquals("Lamp", storage.getConnectedBluetoothName());
        assertEquals("66:77:88:99:AA:BB", storage.getConnectedBluetoothId());

        // The lookup matches both on and off phrases regardless of case: "Light On" gives "1",
        // "STOP FAN" gives "4", and an unknown phrase gives an empty string.
        assertEquals("1", storage.getBleCommandForVoice("Light On"));
        assertEquals("4", storage.getBleCommandForVoice("STOP FAN"));
        assertEquals("", storage.getBleCommandForVoice("open door"));
    }

    @Test
    public void versionOneDatabaseGetsTheConnectedDeviceTable() {
        // A version-1 database with only BtnSettingsTB is made by hand; opening the helper must
        // upgrade it, keep its row and add the connected-device table.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(ButtonDatabaseHelper.databaseName), null);
        old.execSQL("CREATE TABLE BtnSettingsTB(SR INTEGER PRIMARY KEY AUTOINCREMENT,bleDeviceID TEXT,btnName TEXT,voiceOnCmd TEXT,voiceOffCmd TEXT,bleOnCmd TEXT,bleOffCmd TEXT,btnType TEXT,orderBy INTEGER)");
        old.execSQL("INSERT INTO BtnSettingsTB(bleDeviceID,btnName,voiceOnCmd,voiceOffCmd,bleOnCmd,bleOffCmd,btnType,orderBy) VALUES('Hall','Old Lamp','lamp on','lamp off','x','y','Light',1)");
        old.setVersion(1);
        old.close();

        ButtonDatabaseHelper upgraded = new ButtonDatabaseHelper(app);
        assertEquals("Old Lamp", upgraded.getAllButtons().get(0).name);
        // No example rows are added on upgrade, so the one old row is all there is.
        assertEquals(1, upgraded.getAllButtons().size());
        upgraded.saveConnectedBluetooth("HC-05", ADDRESS);
        assertEquals(ADDRESS, upgraded.getConnectedBluetoothId());
    }
}
