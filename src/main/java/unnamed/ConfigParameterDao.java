/*
 * Saves and loads a card reader's StructConfigParameters profile in the SwipeConfig table, keyed
 * by the model string the caller passes. Loading maps each column back onto the profile through
 * its setters. Saving writes every getter into ContentValues, removes the model's existing row and
 * then inserts, so a saved model keeps a single row. Both methods take an open database from the
 * caller and do not close it.
 */
package unnamed;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The card reader profile found by auto-configuration, one SwipeConfig row per phone model, so
 * the reader is configured only once per model.
 */
class ConfigParameterDao {

    /**
     * Returns null when no profile was stored for the model.
     */
    static StructConfigParameters getConfigParameters(SQLiteDatabase db, String model) {
        StructConfigParameters config = null;
        // The lookup uses the same "model" column that addConfigParameter writes as its key.
        Cursor c = db.rawQuery("SELECT * FROM SwipeConfig WHERE model = ?", new String[]{String.valueOf(model)});
        // With no matching row, moveToFirst is false and the method returns null. With several
        // rows, only the first is read.
        if (c.moveToFirst()) {
            config = new StructConfigParameters();
            // Each column name must match the key used in addConfigParameter exactly, including
            // the mixed-case "volumeLevelAdjust" and "strModel" and the spelling
            // "use_voice_recognizition".
            config.setDirectionOutputWave(c.getInt(c.getColumnIndex("direction_output_wave")));
            config.setInputFrequency(c.getInt(c.getColumnIndex("input_frequency")));
            config.setOutputFrequency(c.getInt(c.getColumnIndex("output_frequency")));
            config.setRecordBufferSize(c.getInt(c.getColumnIndex("record_buffer_size")));
            config.setReadBufferSize(c.getInt(c.getColumnIndex("read_buffer_size")));
            config.setWaveDirection(c.getInt(c.getColumnIndex("wave_direction")));
            config.setHighThreshold(c.getInt(c.getColumnIndex("high_threshold")));
            config.setLowThreshold(c.getInt(c.getColumnIndex("low_threshold")));
            config.setMin(c.getInt(c.getColumnIndex("min")));
            config.setMax(c.getInt(c.getColumnIndex("max")));
            config.setBaudRate(c.getInt(c.getColumnIndex("baud_rate")));
            config.setPreambleFactor(c.getInt(c.getColumnIndex("preamble_factor")));
            config.setSetDefault(c.getInt(c.getColumnIndex("set_default")));
            config.setShuttleChannel(c.getInt(c.getColumnIndex("shuttle_channel")));
            config.setHeadsetForcePlug(c.getInt(c.getColumnIndex("headset_force_plug")));
            config.setUseVoiceRecognizition(c.getInt(c.getColumnIndex("use_voice_recognizition")));
            config.setVolumeLevelAdjust(c.getInt(c.getColumnIndex("volumeLevelAdjust")));
            config.setStrModel(c.getString(c.getColumnIndex("strModel")));
        }
        // The cursor is closed on both the found and not-found paths before returning.
        c.close();
        return config;
    }

    /**
     * Replaces the model's stored profile.
     */
    static void addConfigParameter(SQLiteDatabase db, String model, StructConfigParameters config) {
        ContentValues values = new ContentValues();
        // The model is stored alongside the profile fields so getConfigParameters can find this
        // row again.
        values.put("model", model);
        values.put("direction_output_wave", config.getDirectionOutputWave());
        values.put("input_frequency", config.getInputFrequency());
        values.put("output_frequency", config.getOutputFrequency());
        values.put("record_buffer_size", config.getRecordBufferSize());
        values.put("read_buffer_size", config.getReadBufferSize());
        values.put("wave_direction", config.getWaveDirection());
        values.put("high_threshold", config.getHighThreshold());
        values.put("low_threshold", config.getLowThreshold());
        values.put("min", config.getMin());
        values.put("max", config.getMax());
        values.put("baud_rate", config.getBaudRate());
        values.put("preamble_factor", config.getPreambleFactor());
        values.put("set_default", config.getSetDefault());
        values.put("shuttle_channel", config.getShuttleChannel());
        values.put("headset_force_plug", config.getHeadsetForcePlug());
        values.put("use_voice_recognizition", config.getUseVoiceRecognizition());
        values.put("volumeLevelAdjust", config.getVolumeLevelAdjust());
        values.put("strModel", config.getStrModel());
        // Deleting first means a second save for the same model, say two calls for one phone,
        // leaves one row instead of two. Without it, reads would keep returning whichever row
        // comes first.
        db.delete("SwipeConfig", "model = ?", new String[]{String.valueOf(model)});
        db.insert("SwipeConfig", null, values);
    }
}
