/*
 * Saves and restores game progress, settings, lifetime statistics and login entries as small
 * app-private files, keeping all values in static fields or in GameHelper.board. Each saveX method
 * builds a header and its fields in a byte buffer, runs the buffer through a transform, and writes
 * the buffer length followed by the bytes. The matching loadX method reverses this, checks the
 * header against the running app, and copies the values back. Slot files take their names from
 * currentSlot, so it must be set before any per-slot save or load. The record list is rewritten by
 * saveRecords after each add, delete or update. I/O exceptions are caught, so a load that fails
 * partway keeps whatever fields it had already set.
 */
package com.game.cfph.storage;

import android.content.Context;
import android.text.format.DateFormat;

import com.game.cfph.CFPActivity;
import com.game.cfph.net.LoginClient;
import com.game.cfph.res.FrameSprite;
import com.game.cfph.res.PlayerState;
import com.game.cfph.res.SaveData;
import com.game.cfph.res.SpriteCache;
import com.game.cfph.unit.HeavyTank;
import com.game.cfph.unit.LightTank;
import com.game.cfph.unit.MediumTank;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Reads and writes the game's save files. Every file starts with the version
 * name, device id and package name; all but "mm.st" store that header and the
 * data as a length-prefixed block passed through GameHelper.decryptBytes.
 */
public final class SaveStore {
    /**
     * The lifetime statistics from here through armourReached are written to mm.g by
     * saveGlobalState in a fixed order. loadGlobalState resets them to zero or false before
     * reading.
     */
    public static short bestHitStreak;
    public static byte bestCombo;
    public static short defeats;
    public static boolean gunOnly;
    public static short winStreak;
    public static boolean roundLost;
    public static int mostInfantry;
    public static int chapter5Kills;
    public static int damageTaken;
    public static boolean unhurt;
    public static boolean armourReached;
    /**
     * Stays null until loadGlobalState allocates 60 bytes. saveGlobalState writes every byte of it
     * after the statistics, so loadGlobalState must run before any save.
     */
    public static byte[] payload = null;
    /**
     * Mode of the current record. updateCurrentRecord copies it into the record, and deleteRecord
     * takes it from the record that becomes current.
     */
    public static byte mode;
    public static int heavyKills;
    public static int infantryKills;
    public static int vehicleKills;
    public static int airshipKills;
    public static long playTime;
    /**
     * These three flags are kept in mm.s. They keep these initial values when that file is
     * missing.
     */
    public static boolean musicOn = true;
    public static boolean sfxOn = true;
    public static boolean tiltInverted = false;
    /**
     * Stored in mm.y by saveRating and restored by loadRating.
     */
    public static boolean rated;
    public static byte difficulty;
    /**
     * Number of strings per entry in entries: the name, _uk, _token and _email passed to addEntry.
     * removeEntry always removes exactly four strings, so it depends on this staying 4.
     */
    static int entryWidth = 4;
    /**
     * SaveData records stored in mm.r. The list becomes null rather than empty once the last
     * record is deleted.
     */
    public static Vector records;
    /**
     * True only when loadRecords read the whole list. It is false after a missing or short file.
     */
    public static boolean recordsLoaded;
    /**
     * Set from the hero byte of the record that becomes current in deleteRecord.
     */
    public static boolean firstHero = true;
    /**
     * Decimal id of the current record. It is appended to mm.r, mm.w and mm.p to name the slot
     * files, and findCurrentRecord parses it back into a number.
     */
    public static String currentSlot;
    /**
     * Position in records of the record findCurrentRecord last returned. updateCurrentRecord uses
     * it to remove that record.
     */
    private static byte currentIndex;
    /**
     * Flat list holding entryWidth strings per entry, or null when there are no entries.
     */
    public static ArrayList entries = null;
    /**
     * The only value kept in mm.st.
     */
    public static byte tiltThreshold = 0;
    public static int shellsFired;

    /**
     * Unlike the other files, "mm.st" holds the header and tiltThreshold directly, with no length
     * prefix and no transform.
     */
    public static void saveProfile() {
        FileOutputStream fileout = null;
        DataOutputStream data = null;
        try {
            fileout = CFPActivity.activityInstance.openFileOutput("mm.st",
                    Context.MODE_PRIVATE);
            data = new DataOutputStream(fileout);
            data.writeUTF(CFPActivity.activityInstance.versionName);
            data.writeUTF(CFPActivity.activityInstance.deviceId);
            data.writeUTF(CFPActivity.activityInstance.packageName);
            // tiltThreshold is the last byte of the file; loadProfile reads it back after the
            // three header strings.
            data.writeByte(tiltThreshold);
            data.flush();
            data.close();
            fileout.close();
        } catch (FileNotFoundException e) {} catch (IOException e) {}
    }

    /**
     * Records are keyed by their id, which names the slot files "mm.r", "mm.w" and "mm.p"
     * followed by that number; plain "mm.r" is the record list itself.
     */
    public static void deleteRecord(int _index) {
        System.out.println((new StringBuilder()).append("_index = ").append(_index)
                .toString());
        // Nothing happens when there are no records; otherwise _index must be a valid position in
        // records.
        if (records != null) {
            // The id is read before removal because the three slot file names and the later
            // currentSlot comparison both need it.
            String _id = String.valueOf(((SaveData) records.elementAt(_index)).id);
            deleteStoredFile((new StringBuilder()).append("mm.r").append(_id)
                    .toString());
            deleteStoredFile((new StringBuilder()).append("mm.w").append(_id)
                    .toString());
            deleteStoredFile((new StringBuilder()).append("mm.p").append(_id)
                    .toString());
            records.removeElementAt(_index);
            // An emptied list becomes null and mm.r is deleted rather than rewritten.
            if (records.isEmpty()) {
                records = null;
                deleteStoredFile("mm.r");
            } else {
                saveRecords();
                // When the deleted record was the current one, the record just before it becomes
                // current. Example: deleting index 2 of four records makes index 1 current, while
                // deleting index 0 makes the former second record current. currentSlot must be
                // non-null here.
                if (currentSlot.equals(_id)) {
                    _index--;
                    if (_index < 0) {
                        _index = 0;
                    }
                    SaveData _data = (SaveData) records.elementAt(_index);
                    currentSlot = (String.valueOf(_data.id));
                    // A record with hero 0 turns firstHero on.
                    firstHero = _data.hero == 0;
                    mode = _data.mode;
                }
            }
        }
    }

    /**
     * Appends the record and rewrites mm.r. Only savedAt is set here; the id and the other fields
     * come from the caller. The list starts with capacity 1 and grows by one.
     */
    public static void addRecord(SaveData _data) {
        if (records == null) {
            records = new Vector(1, 1);
        }
        _data.savedAt = (DateFormat
                .format("yyyy/MM/dd   kk:mm", System.currentTimeMillis())
                .toString());
        records.add(_data);
        saveRecords();
    }

    /**
     * Writes the current slot's progress to mm.r followed by currentSlot. The length prefix holds
     * the untransformed buffer size, and the loader allocates exactly that many bytes, so
     * GameHelper.decryptBytes must return a buffer of the same length.
     */
    public static void saveGameState(PlayerState _board) {
        FileOutputStream fileout = null;
        ByteArrayOutputStream bostream = null;
        DataOutputStream data = null, ddata = null;
        try {
            fileout = CFPActivity.activityInstance.openFileOutput((new StringBuilder())
                            .append("mm.r").append(currentSlot).toString(),
                    Context.MODE_PRIVATE);
            data = new DataOutputStream(fileout);
            bostream = new ByteArrayOutputStream();
            ddata = new DataOutputStream(bostream);
            ddata.writeUTF(CFPActivity.activityInstance.versionName);
            ddata.writeUTF(CFPActivity.activityInstance.deviceId);
            ddata.writeUTF(CFPActivity.activityInstance.packageName);
            // Field order here must match loadGameState: score, hp, maxHp, militaryRank, tier,
            // highestTier, restartTier, cannonSelected.
            ddata.writeInt(_board.getScore());
            ddata.writeShort(_board.getHp());
            ddata.writeShort(_board.getMaxHp());
            ddata.writeByte(_board.militaryRank);
            ddata.writeShort(_board.tier);
            ddata.writeShort(_board.highestTier);
            ddata.writeShort(_board.restartTier);
            ddata.writeBoolean(_board.cannonSelected);
            // The buffer is taken only after every field is written, because the length prefix has
            // to count all of its bytes.
            byte[] buf = bostream.toByteArray();
            data.writeInt(buf.length);
            data.write(GameHelper.decryptBytes(buf));
            bostream.flush();
            bostream.close();
            ddata.flush();
            ddata.close();
            data.flush();
            data.close();
            fileout.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {}
    }

    /**
     * Finds the first entry with a matching name, removes its four strings and rewrites mm.py.
     * Nothing is saved when no entry matches.
     */
    public static void removeEntry(String _name) {
        if (entries != null) {
            // Entries are scanned in groups of entryWidth, and the name is always the first string
            // of a group.
            for (int i = 0; i < entries.size() / entryWidth; i++) {
                if (_name.equals(entries.get(i * entryWidth))) {
                    // Removing from the highest index down keeps the lower indices of the same
                    // entry in place. Example: with eight strings and the match in group 1,
                    // indices 7, 6, 5 and 4 are removed in that order.
                    entries.remove(i * entryWidth + 3);
                    entries.remove(i * entryWidth + 2);
                    entries.remove(i * entryWidth + 1);
                    entries.remove(i * entryWidth);
                    // A list left with less than one full entry is set to null, so the other entry
                    // methods treat it as empty.
                    if (entries.isEmpty() || entries.size() < entryWidth) {
                        entries.clear();
                        entries = null;
                    }
                    saveEntries();
                    return;
                }
            }
        }
    }

    /**
     * Appends one entry as four consecutive strings and saves. A second entry with the same name
     * is appended too, but findEntry and removeEntry only ever reach the first one.
     */
    public static void addEntry(String _name, String _uk, String _token,
                                String _email) {
        if (entries == null)
            entries = new ArrayList();
        entries.add(_name);
        entries.add(_uk);
        entries.add(_token);
        entries.add(_email);
        saveEntries();
    }

    /**
     * Reads mm.st as saveProfile wrote it. The version string is read and ignored, and a
     * mismatched device id or package name exits the app. A missing file leaves tiltThreshold
     * unchanged.
     */
    public static void loadProfile() {
        FileInputStream filein = null;
        DataInputStream data = null;
        try {
            filein = CFPActivity.activityInstance.openFileInput("mm.st");
            data = new DataInputStream(filein);
            data.readUTF();
            verifyName(data.readUTF());
            verifyCode(data.readUTF());
            tiltThreshold = data.readByte();
            data.close();
            filein.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {}
    }

    /**
     * Writes coins, bombs, expMultiplier, the two weapon ownership flags and the first-aid count
     * to mm.p followed by currentSlot, in the order loadPlayerState reads them. The two ownership
     * flags are taken from GameHelper.board, not from _board.
     */
    public static void savePlayerState(PlayerState _board) {
        FileOutputStream fileout = null;
        ByteArrayOutputStream bostream = null;
        DataOutputStream data = null, ddata = null;
        try {
            fileout = CFPActivity.activityInstance.openFileOutput((new StringBuilder())
                            .append("mm.p").append(currentSlot).toString(),
                    Context.MODE_PRIVATE);
            data = new DataOutputStream(fileout);
            bostream = new ByteArrayOutputStream();
            ddata = new DataOutputStream(bostream);
            ddata.writeUTF(CFPActivity.activityInstance.versionName);
            ddata.writeUTF(CFPActivity.activityInstance.deviceId);
            ddata.writeUTF(CFPActivity.activityInstance.packageName);
            ddata.writeInt(_board.getCoins());
            ddata.writeInt(_board.getBombs());
            ddata.writeByte(_board.expMultiplier);
            ddata.writeBoolean(GameHelper.board.twinGunOwned);
            ddata.writeBoolean(GameHelper.board.gatlingOwned);
            ddata.writeInt(_board.getFirstAid());
            byte[] buf = bostream.toByteArray();
            data.writeInt(buf.length);
            data.write(GameHelper.decryptBytes(buf));
            bostream.flush();
            bostream.close();
            ddata.flush();
            ddata.close();
            data.flush();
            data.close();
            fileout.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {}
    }

    /**
     * Returns a new array holding the four strings of the first entry named _name. It returns null
     * when entries is null or no entry matches.
     */
    public static String[] findEntry(String _name) {
        if (entries != null) {
            for (int i = 0; i < entries.size() / entryWidth; i++) {
                if (_name.equals(entries.get(i * entryWidth))) {
                    String[] entry = new String[entryWidth];
                    for (byte j = 0; j < entryWidth; j++) {
                        entry[j] = ((String) entries.get(i * entryWidth + j));
                    }
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Stores the music, sound-effect and tilt-inversion flags in mm.s, in the order loadSettings
     * reads them.
     */
    public static void saveSettings() {
        FileOutputStream fileout = null;
        ByteArrayOutputStream bostream = null;
        DataOutputStream data = null, ddata = null;
        try {
            fileout = CFPActivity.activityInstance.openFileOutput("mm.s",
                    Context.MODE_PRIVATE);
            data = new DataOutputStream(fileout);
            bostream = new ByteArrayOutputStream();
            ddata = new DataOutputStream(bostream);
            ddata.writeUTF(CFPActivity.activityInstance.versionName);
            ddata.writeUTF(CFPActivity.activityInstance.deviceId);
            ddata.writeUTF(CFPActivity.activityInstance.packageName);
            ddata.writeBoolean(musicOn);
            ddata.writeBoolean(sfxOn);
            ddata.writeBoolean(tiltInverted);
            byte[] buf = bostream.toByteArray();
            data.writeInt(buf.length);
            data.write(GameHelper.decryptBytes(buf));
            bostream.flush();
            bostream.close();
            ddata.flush();
            ddata.close();
            data.flush();
            data.close();
            fileout.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {}
    }

    /**
     * Writes the weapon state and the unit slots to mm.w followed by currentSlot; loadWorldState
     * reads them back in the same order.
     */
    public static void saveWorldState(PlayerState _board) {
        FileOutputStream fileout = null;
        ByteArrayOutputStream bostream = null;
        DataOutputStream data = null, ddata = null;
        try {
            fileout = CFPActivity.activityInstance.openFileOutput((new StringBuilder())
                            .append("mm.w").append(currentSlot).toString(),
                    Context.MODE_PRIVATE);
            data = new DataOutputStream(fileout);
            bostream = new ByteArrayOutputStream();
            ddata = new DataOutputStream(bostream);
            ddata.writeUTF(CFPActivity.activityInstance.versionName);
            ddata.writeUTF(CFPActivity.activityInstance.deviceId);
            ddata.writeUTF(CFPActivity.activityInstance.packageName);
            // gunIndex comes first, then a one-byte count, then for each gun five upgrade levels
            // and an owned flag.
            ddata.writeByte(_board.gunIndex);
            // The count is cast to a byte, so the guns list is expected to hold no more than 127
            // sprites for the count to read back as written.
            byte _len = (byte) _board.guns.size();
            ddata.writeByte(_len);
            for (byte i = 0; i < _len; i++) {
                FrameSprite gun = (FrameSprite) _board.guns.elementAt(i);
                ddata.writeByte(gun.getPowerLevel());
                ddata.writeByte(gun.getRateLevel());
                ddata.writeByte(gun.getMagazineLevel());
                ddata.writeByte(gun.getReloadLevel());
                ddata.writeByte(gun.getSpreadLevel());
                ddata.writeBoolean(gun.isOwned());
            }
            ddata.writeByte(_board.cannonIndex);
            // Same one-byte count rule as for guns.
            _len = (byte) _board.cannons.size();
            ddata.writeByte(_len);
            for (byte i = 0; i < _len; i++) {
                FrameSprite cannon = (FrameSprite) _board.cannons.elementAt(i);
                // Each cannon stores its ammo as an int, ahead of the same five levels and owned
                // flag that guns store.
                ddata.writeInt(cannon.getAmmo());
                ddata.writeByte(cannon.getPowerLevel());
                ddata.writeByte(cannon.getRateLevel());
                ddata.writeByte(cannon.getMagazineLevel());
                ddata.writeByte(cannon.getReloadLevel());
                ddata.writeByte(cannon.getSpreadLevel());
                ddata.writeBoolean(cannon.isOwned());
            }
            // Each slot: presence flag, then the unit's kind and state when present
            for (byte y = 0; y < _board.slots.length; y++) {
                if (_board.slots[y] != null) {
                    ddata.writeBoolean(true);
                    // The level is written first because the loader uses it to choose the tank
                    // class: 0 light, 1 medium, 2 heavy.
                    ddata.writeByte(_board.slots[y].level);
                    ddata.writeByte(_board.slots[y].getState());
                    ddata.writeInt(_board.slots[y].posX);
                    ddata.writeInt(_board.slots[y].posY);
                    ddata.writeByte(_board.slots[y].getUpgradeLevel());
                    ddata.writeShort(_board.slots[y].getHealth());
                    ddata.writeBoolean(_board.slots[y].active);
                } else {
                    ddata.writeBoolean(false);
                }
            }
            byte[] buf = bostream.toByteArray();
            data.writeInt(buf.length);
            data.write(GameHelper.decryptBytes(buf));
            bostream.flush();
            bostream.close();
            ddata.flush();
            ddata.close();
            data.flush();
            data.close();
            fileout.flush();
            fileout.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {} finally {
            try {
                if (fileout != null)
                    fileout.close();
            } catch (IOException ex) {}
        }
    }

    /**
     * Deletes one app-private file by name and ignores any exception. The result of deleteFile for
     * an absent file is not checked.
     */
    private static void deleteStoredFile(String _name) {
        try {
            CFPActivity.activityInstance.deleteFile(_name);
        } catch (Exception ex) {}
    }

    /**
     * Reads mm.s into the three flags. When the file is missing they keep their current values,
     * which start as on, on and off.
     */
    public static void loadSettings() {
        FileInputStream filein = null;
        ByteArrayInputStream bistream = null;
        DataInputStream data = null, ddata = null;
        try {
            filein = CFPActivity.activityInstance.openFileInput("mm.s");
            data = new DataInputStream(filein);
            // The first int gives the buffer size the saver recorded. The bytes that follow go
            // back through the same GameHelper method before parsing.
            byte[] buf = new byte[data.readInt()];
            data.read(buf);
            buf = GameHelper.decryptBytes(buf);
            bistream = new ByteArrayInputStream(buf);
            ddata = new DataInputStream(bistream);
            // The version string is skipped; only the device id and package name are checked. A
            // mismatch exits the app before any value is applied.
            ddata.readUTF();
            verifyName(ddata.readUTF());
            verifyCode(ddata.readUTF());
            musicOn = ddata.readBoolean();
            sfxOn = ddata.readBoolean();
            tiltInverted = ddata.readBoolean();
            ddata.close();
            bistream.close();
            data.close();
            filein.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {}
    }

    // Exits the app when the save was written on another device.
    private static void verifyName(String arg) {
        if (!(arg.equals(CFPActivity.activityInstance.deviceId)))
            CFPActivity.exitApp();
    }

    /**
     * Restores the fields written by saveGameState into GameHelper.board. A missing slot file
     * leaves the board unchanged.
     */
    public static void loadGameState() {
        FileInputStream filein = null;
        ByteArrayInputStream bistream = null;
        DataInputStream data = null, ddata = null;
        try {
            filein = CFPActivity.activityInstance.openFileInput((new StringBuilder())
                    .append("mm.r").append(currentSlot).toString());
            data = new DataInputStream(filein);
            byte[] buf = new byte[data.readInt()];
            data.read(buf);
            buf = GameHelper.decryptBytes(buf);
            bistream = new ByteArrayInputStream(buf);
            ddata = new DataInputStream(bistream);
            ddata.readUTF();
            verifyName(ddata.readUTF());
            verifyCode(ddata.readUTF());
            GameHelper.board.setScore(ddata.readInt());
            GameHelper.board.setHp(ddata.readShort());
            GameHelper.board.setMaxHp(ddata.readShort());
            GameHelper.board.militaryRank = ddata.readByte();
            GameHelper.board.tier = ddata.readShort();
            GameHelper.board.highestTier = ddata.readShort();
            GameHelper.board.restartTier = ddata.readShort();
            GameHelper.board.cannonSelected = ddata.readBoolean();
            ddata.close();
            bistream.close();
            data.close();
            filein.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {}
    }

    // Exits the app when the save belongs to another package.
    private static void verifyCode(String arg) {
        if (!(arg.equals(CFPActivity.activityInstance.packageName)))
            CFPActivity.exitApp();
    }

    /**
     * Reads mm.p followed by currentSlot back into GameHelper.board, in the order savePlayerState
     * wrote the values.
     */
    public static void loadPlayerState() {
        FileInputStream filein = null;
        ByteArrayInputStream bistream = null;
        DataInputStream data = null, ddata = null;
        try {
            filein = CFPActivity.activityInstance.openFileInput((new StringBuilder())
                    .append("mm.p").append(currentSlot).toString());
            data = new DataInputStream(filein);
            byte[] buf = new byte[data.readInt()];
            data.read(buf);
            buf = GameHelper.decryptBytes(buf);
            bistream = new ByteArrayInputStream(buf);
            ddata = new DataInputStream(bistream);
            ddata.readUTF();
            verifyName(ddata.readUTF());
            verifyCode(ddata.readUTF());
            GameHelper.board.setCoins(ddata.readInt());
            GameHelper.board.setBombs(ddata.readInt());
            GameHelper.board.expMultiplier = ddata.readByte();
            GameHelper.board.twinGunOwned = ddata.readBoolean();
            GameHelper.board.gatlingOwned = ddata.readBoolean();
            GameHelper.board.setFirstAid(ddata.readInt());
            ddata.close();
            bistream.close();
            data.close();
            filein.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {}
    }

    /**
     * Restores weapon levels and unit slots from mm.w followed by currentSlot into
     * GameHelper.board, then reselects the current gun and cannon.
     */
    public static void loadWorldState() {
        FileInputStream filein = null;
        ByteArrayInputStream bistream = null;
        DataInputStream data = null, ddata = null;
        try {
            filein = CFPActivity.activityInstance.openFileInput((new StringBuilder())
                    .append("mm.w").append(currentSlot).toString());
            data = new DataInputStream(filein);
            byte[] buf = new byte[data.readInt()];
            data.read(buf);
            buf = GameHelper.decryptBytes(buf);
            bistream = new ByteArrayInputStream(buf);
            ddata = new DataInputStream(bistream);
            ddata.readUTF();
            verifyName(ddata.readUTF());
            verifyCode(ddata.readUTF());
            GameHelper.board.gunIndex = ddata.readByte();
            byte _len = ddata.readByte();
            // Existing sprites are updated in place rather than created, so the guns list must
            // already hold at least _len elements.
            for (byte i = 0; i < _len; i++) {
                FrameSprite gun = (FrameSprite) GameHelper.board.guns.elementAt(i);
                gun.setPowerLevel(ddata.readByte());
                gun.setRateLevel(ddata.readByte());
                gun.setMagazineLevel(ddata.readByte());
                gun.setReloadLevel(ddata.readByte());
                gun.setSpreadLevel(ddata.readByte());
                gun.setOwned(ddata.readBoolean());
                // reset runs after all five levels and the owned flag are set, so it works from
                // the loaded values.
                gun.reset();
            }
            GameHelper.board.cannonIndex = ddata.readByte();
            _len = ddata.readByte();
            // As with guns, the cannons list must already hold at least _len elements.
            for (byte i = 0; i < _len; i++) {
                FrameSprite cannon = (FrameSprite) GameHelper.board.cannons
                        .elementAt(i);
                cannon.setAmmo(ddata.readInt());
                cannon.setPowerLevel(ddata.readByte());
                cannon.setRateLevel(ddata.readByte());
                cannon.setMagazineLevel(ddata.readByte());
                cannon.setReloadLevel(ddata.readByte());
                cannon.setSpreadLevel(ddata.readByte());
                cannon.setOwned(ddata.readBoolean());
                cannon.reset();
            }
            // One presence flag is read per slot. The board's slots array must therefore have the
            // same length as when the file was written, or every later byte is misread.
            for (byte y = 0; y < GameHelper.board.slots.length; y++) {
                if (ddata.readBoolean()) {
                    byte _level = ddata.readByte();
                    byte _state = ddata.readByte();
                    int _x = ddata.readInt();
                    int _y = ddata.readInt();
                    byte _up = ddata.readByte();
                    short _health = ddata.readShort();
                    boolean _active = ddata.readBoolean();
                    // Each tank is built from its state and position, then given its active flag,
                    // upgrade level, health and the sprite frames for its level. A level other
                    // than 0, 1 or 2 leaves that slot as it was.
                    if (_level == 0) {
                        LightTank _tank = new LightTank(_state, _x, _y);
                        _tank.active = _active;
                        _tank.upgrade(_up);
                        _tank.clampHealth(_health);
                        _tank.setSprite(
                                SpriteCache.getInstance().banker0,
                                SpriteCache.getInstance().banker0Frames);
                        GameHelper.board.slots[y] = _tank;
                    } else if (_level == 1) {
                        MediumTank _tank = new MediumTank(_state, _x, _y);
                        _tank.active = _active;
                        _tank.upgrade(_up);
                        _tank.clampHealth(_health);
                        _tank.setSprite(
                                SpriteCache.getInstance().banker1,
                                SpriteCache.getInstance().banker1Frames);
                        GameHelper.board.slots[y] = _tank;
                    } else if (_level == 2) {
                        HeavyTank _tank = new HeavyTank(_state, _x, _y);
                        _tank.active = _active;
                        _tank.upgrade(_up);
                        _tank.clampHealth(_health);
                        _tank.setSprite(
                                SpriteCache.getInstance().banker2,
                                SpriteCache.getInstance().banker2Frames);
                        GameHelper.board.slots[y] = _tank;
                    }
                } else {
                    // Empty slots are cleared so that units from an earlier game do not remain.
                    GameHelper.board.slots[y] = null;
                }
            }
            // The selections run only after both indices and every sprite are restored, so they
            // see the loaded values.
            GameHelper.board.selectGun();
            GameHelper.board.selectCannon();
            ddata.close();
            bistream.close();
            data.close();
            filein.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {}
    }

    /**
     * Writes the lifetime statistics and then the payload bytes to mm.g. The order must match
     * loadGlobalState exactly, because nothing in the file marks where one value ends.
     */
    public static void saveGlobalState() {
        FileOutputStream fileout = null;
        ByteArrayOutputStream bostream = null;
        DataOutputStream data = null, ddata = null;
        try {
            fileout = CFPActivity.activityInstance.openFileOutput("mm.g",
                    Context.MODE_PRIVATE);
            data = new DataOutputStream(fileout);
            bostream = new ByteArrayOutputStream();
            ddata = new DataOutputStream(bostream);
            ddata.writeUTF(CFPActivity.activityInstance.versionName);
            ddata.writeUTF(CFPActivity.activityInstance.deviceId);
            ddata.writeUTF(CFPActivity.activityInstance.packageName);
            ddata.writeInt(heavyKills);
            ddata.writeInt(infantryKills);
            ddata.writeInt(vehicleKills);
            ddata.writeInt(airshipKills);
            ddata.writeLong(playTime);
            ddata.writeShort(bestHitStreak);
            ddata.writeByte(bestCombo);
            ddata.writeShort(defeats);
            ddata.writeInt(shellsFired);
            ddata.writeBoolean(gunOnly);
            ddata.writeShort(winStreak);
            ddata.writeBoolean(roundLost);
            ddata.writeInt(mostInfantry);
            ddata.writeInt(chapter5Kills);
            ddata.writeInt(damageTaken);
            ddata.writeBoolean(unhurt);
            ddata.writeBoolean(armourReached);
            // Every byte of payload is written with no count in front. The loader always reads 60
            // bytes, so payload must be exactly that long.
            for (byte b : payload) {
                ddata.writeByte(b);
            }
            byte[] buf = bostream.toByteArray();
            data.writeInt(buf.length);
            data.write(GameHelper.decryptBytes(buf));
            bostream.flush();
            bostream.close();
            ddata.flush();
            ddata.close();
            data.flush();
            data.close();
            fileout.flush();
            fileout.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {}
    }

    /**
     * Resets every statistic and allocates a zeroed 60-byte payload before reading, so a missing
     * mm.g starts from zeros. A file that ends early keeps the values read so far, with zeros
     * after them.
     */
    public static void loadGlobalState() {
        payload = new byte[60];
        heavyKills = 0;
        infantryKills = 0;
        vehicleKills = 0;
        airshipKills = 0;
        playTime = 0L;
        bestHitStreak = 0;
        bestCombo = 0;
        defeats = 0;
        shellsFired = 0;
        gunOnly = false;
        winStreak = 0;
        roundLost = false;
        mostInfantry = 0;
        chapter5Kills = 0;
        damageTaken = 0;
        unhurt = false;
        armourReached = false;
        FileInputStream filein = null;
        ByteArrayInputStream bistream = null;
        DataInputStream data = null, ddata = null;
        try {
            filein = CFPActivity.activityInstance.openFileInput("mm.g");
            data = new DataInputStream(filein);
            byte[] buf = new byte[data.readInt()];
            data.read(buf);
            buf = GameHelper.decryptBytes(buf);
            bistream = new ByteArrayInputStream(buf);
            ddata = new DataInputStream(bistream);
            ddata.readUTF();
            verifyName(ddata.readUTF());
            verifyCode(ddata.readUTF());
            heavyKills = ddata.readInt();
            infantryKills = ddata.readInt();
            vehicleKills = ddata.readInt();
            airshipKills = ddata.readInt();
            playTime = ddata.readLong();
            bestHitStreak = ddata.readShort();
            bestCombo = ddata.readByte();
            defeats = ddata.readShort();
            shellsFired = ddata.readInt();
            gunOnly = ddata.readBoolean();
            winStreak = ddata.readShort();
            roundLost = ddata.readBoolean();
            mostInfantry = ddata.readInt();
            chapter5Kills = ddata.readInt();
            damageTaken = ddata.readInt();
            unhurt = ddata.readBoolean();
            armourReached = ddata.readBoolean();
            // A byte index is enough here because payload holds only 60 bytes.
            for (byte i = 0; i < payload.length; i++) {
                payload[i] = ddata.readByte();
            }
            ddata.close();
            bistream.close();
            data.close();
            filein.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {} finally {
            try {
                if (filein != null)
                    filein.close();
            } catch (IOException ex) {}
        }
    }

    /**
     * Writes rated to mm.y after a fixed int 0, which loadRating reads and discards. Unlike the
     * other savers, this one prints a stack trace on failure.
     */
    public static void saveRating() {
        FileOutputStream fileout = null;
        ByteArrayOutputStream bostream = null;
        DataOutputStream data = null, ddata = null;
        try {
            fileout = CFPActivity.activityInstance.openFileOutput("mm.y",
                    Context.MODE_PRIVATE);
            data = new DataOutputStream(fileout);
            bostream = new ByteArrayOutputStream();
            ddata = new DataOutputStream(bostream);
            ddata.writeUTF(CFPActivity.activityInstance.versionName);
            ddata.writeUTF(CFPActivity.activityInstance.deviceId);
            ddata.writeUTF(CFPActivity.activityInstance.packageName);
            ddata.writeInt(0);
            ddata.writeBoolean(rated);
            byte[] buf = bostream.toByteArray();
            data.writeInt(buf.length);
            data.write(GameHelper.decryptBytes(buf));
            bostream.flush();
            bostream.close();
            ddata.flush();
            ddata.close();
            data.flush();
            data.close();
            fileout.flush();
            fileout.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads rated from mm.y. A missing file prints a stack trace and leaves rated unchanged.
     */
    public static void loadRating() {
        FileInputStream filein = null;
        ByteArrayInputStream bistream = null;
        DataInputStream data = null, ddata = null;
        try {
            filein = CFPActivity.activityInstance.openFileInput("mm.y");
            data = new DataInputStream(filein);
            byte[] buf = new byte[data.readInt()];
            data.read(buf);
            buf = GameHelper.decryptBytes(buf);
            bistream = new ByteArrayInputStream(buf);
            ddata = new DataInputStream(bistream);
            ddata.readUTF();
            verifyName(ddata.readUTF());
            verifyCode(ddata.readUTF());
            ddata.readInt();
            rated = ddata.readBoolean();
            ddata.close();
            bistream.close();
            data.close();
            filein.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With a single record it is returned whatever currentSlot holds; otherwise the record whose
     * id equals currentSlot parsed as a number, or null when none matches.
     */
    public static SaveData findCurrentRecord() {
        SaveData _data = null;
        if (records == null) {
            _data = null;
        } else if (records.size() == 1) {
            // currentIndex is set here as well, so updateCurrentRecord can remove this record.
            currentIndex = 0;
            _data = ((SaveData) records.elementAt(currentIndex));
        } else {
            for (int i = 0; i < records.size(); i++) {
                _data = ((SaveData) records.elementAt(i));
                // Integer.parseInt throws on a non-numeric currentSlot, so with several records it
                // must hold a decimal id.
                if (_data.id == Integer.parseInt(currentSlot)) {
                    currentIndex = (byte) i;
                    return _data;
                }
            }
            // currentIndex keeps its earlier value when no record matches.
            return null;
        }
        return _data;
    }

    /**
     * Copies highestTier, restartTier and mode into the current record and stamps it with the
     * current time. It then moves the record to the end of records and saves.
     */
    public static void updateCurrentRecord() {
        if (records != null) {
            SaveData _record = findCurrentRecord();
            if (_record != null) {
                _record.highestTier = GameHelper.board.highestTier;
                _record.savedAt = (DateFormat.format("yyyy/MM/dd   kk:mm",
                        System.currentTimeMillis()).toString());
                _record.mode = mode;
                _record.restartTier = GameHelper.board.restartTier;
                // findCurrentRecord has just set currentIndex to this record's position, so the
                // removal takes out exactly this record before it is added again at the end.
                // Example: with ids 0, 1 and 2 and id 0 current, the order becomes 1, 2, 0.
                records.removeElementAt(currentIndex);
                records.add(_record);
                saveRecords();
            }
        }
    }

    /**
     * Returns one more than the largest id in records, or 0 when records is null or empty.
     * Example: ids 0, 3 and 1 give 4, so gaps left by deletions are not reused.
     */
    public static int nextRecordId() {
        if (records != null) {
            int biggest = -1;
            for (Iterator it = records.iterator(); it.hasNext(); ) {
                SaveData _record = (SaveData) it.next();
                if (_record.id > biggest)
                    biggest = _record.id;
            }
            return biggest + 1;
        }
        return 0;
    }

    /**
     * Replaces records with the list stored in mm.r. recordsLoaded is cleared first and set only
     * after every record has been read. A missing file leaves records as it was.
     */
    public static void loadRecords() {
        recordsLoaded = false;
        FileInputStream filein = null;
        ByteArrayInputStream bistream = null;
        DataInputStream data = null, ddata = null;
        try {
            filein = CFPActivity.activityInstance.openFileInput("mm.r");
            data = new DataInputStream(filein);
            byte[] buf = new byte[data.readInt()];
            data.read(buf);
            buf = GameHelper.decryptBytes(buf);
            bistream = new ByteArrayInputStream(buf);
            ddata = new DataInputStream(bistream);
            ddata.readUTF();
            verifyName(ddata.readUTF());
            verifyCode(ddata.readUTF());
            // Each record is id, hero, timestamp, highestTier, mode and restartTier, in the order
            // saveRecords writes them.
            int _len = ddata.readInt();
            // The vector is sized from the stored count and grows by one if more records are added
            // later.
            records = new Vector(_len, 1);
            for (int i = 0; i < _len; i++) {
                SaveData _data = new SaveData();
                _data.id = (ddata.readInt());
                _data.hero = (ddata.readByte());
                _data.savedAt = (ddata.readUTF());
                _data.highestTier = (ddata.readShort());
                _data.mode = (ddata.readByte());
                _data.restartTier = (ddata.readShort());
                records.add(_data);
            }
            recordsLoaded = true;
            ddata.close();
            bistream.close();
            data.close();
            filein.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {} finally {
            try {
                if (filein != null)
                    filein.close();
            } catch (IOException ex) {}
        }
    }

    /**
     * Returns each entry's name in stored order, or null when entries is null. Example: eight
     * strings give two keys, taken from indices 0 and 4.
     */
    public static String[] getEntryKeys() {
        if (entries != null) {
            String[] keys = new String[entries.size() / entryWidth];
            for (int i = 0; i < entries.size() / entryWidth; i++) {
                keys[i] = ((String) entries.get(i * entryWidth));
            }
            return keys;
        }
        return null;
    }

    /**
     * Writes LoginClient.userKey and accessToken, then every string in entries, to mm.py. A null
     * entries list is saved with a count of 0.
     */
    public static void saveEntries() {
        FileOutputStream fileout = null;
        ByteArrayOutputStream bostream = null;
        DataOutputStream data = null, ddata = null;
        try {
            fileout = CFPActivity.activityInstance.openFileOutput("mm.py",
                    Context.MODE_PRIVATE);
            data = new DataOutputStream(fileout);
            bostream = new ByteArrayOutputStream();
            ddata = new DataOutputStream(bostream);
            ddata.writeUTF(CFPActivity.activityInstance.versionName);
            ddata.writeUTF(CFPActivity.activityInstance.deviceId);
            ddata.writeUTF(CFPActivity.activityInstance.packageName);
            ddata.writeUTF(LoginClient.userKey);
            ddata.writeUTF(LoginClient.accessToken);
            int _len = 0;
            if (entries != null) {
                _len = entries.size();
            }
            // The count is of strings, not entries, so it is four times the number of entries.
            ddata.writeInt(_len);
            for (int i = 0; i < _len; i++) {
                ddata.writeUTF((String) entries.get(i));
            }
            byte[] buf = bostream.toByteArray();
            data.writeInt(buf.length);
            data.write(GameHelper.decryptBytes(buf));
            bostream.flush();
            bostream.close();
            ddata.flush();
            ddata.close();
            data.flush();
            data.close();
            fileout.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {}
    }

    /**
     * Restores the login key, the token and the entries from mm.py. A stored count of 0 makes
     * entries null, the same state removeEntry leaves when the last entry goes.
     */
    public static void loadEntries() {
        FileInputStream filein = null;
        ByteArrayInputStream bistream = null;
        DataInputStream data = null, ddata = null;
        try {
            filein = CFPActivity.activityInstance.openFileInput("mm.py");
            data = new DataInputStream(filein);
            byte[] buf = new byte[data.readInt()];
            data.read(buf);
            buf = GameHelper.decryptBytes(buf);
            bistream = new ByteArrayInputStream(buf);
            ddata = new DataInputStream(bistream);
            ddata.readUTF();
            verifyName(ddata.readUTF());
            verifyCode(ddata.readUTF());
            LoginClient.userKey = ddata.readUTF();
            LoginClient.accessToken = ddata.readUTF();
            int _len = ddata.readInt();
            if (_len > 0) {
                entries = new ArrayList();
                for (int i = 0; i < _len; i++) {
                    entries.add(ddata.readUTF());
                }
            } else {
                entries = null;
            }
            ddata.close();
            bistream.close();
            data.close();
            filein.close();
        } catch (FileNotFoundException ex) {} catch (IOException ex) {}
    }

    /**
     * Rewrites mm.r with all records in list order, using the field order loadRecords expects. It
     * does nothing when records is null, so deleteRecord deletes the file itself once the list is
     * empty.
     */
    private static void saveRecords() {
        if (records != null) {
            FileOutputStream fileout = null;
            ByteArrayOutputStream bostream = null;
            DataOutputStream data = null, ddata = null;
            try {
                fileout = CFPActivity.activityInstance.openFileOutput("mm.r",
                        Context.MODE_PRIVATE);
                data = new DataOutputStream(fileout);
                bostream = new ByteArrayOutputStream();
                ddata = new DataOutputStream(bostream);
                ddata.writeUTF(CFPActivity.activityInstance.versionName);
                ddata.writeUTF(CFPActivity.activityInstance.deviceId);
                ddata.writeUTF(CFPActivity.activityInstance.packageName);
                int _len = records.size();
                ddata.writeInt(_len);
                for (int i = 0; i < _len; i++) {
                    SaveData _data = (SaveData) records.elementAt(i);
                    ddata.writeInt(_data.id);
                    ddata.writeByte(_data.hero);
                    ddata.writeUTF(_data.savedAt);
                    ddata.writeShort(_data.highestTier);
                    ddata.writeByte(_data.mode);
                    ddata.writeShort(_data.restartTier);
                }
                byte[] buf = bostream.toByteArray();
                data.writeInt(buf.length);
                data.write(GameHelper.decryptBytes(buf));
                bostream.flush();
                bostream.close();
                ddata.flush();
                ddata.close();
                data.flush();
                data.close();
                fileout.close();
            } catch (FileNotFoundException ex) {} catch (IOException ex) {}
        }
    }
}
