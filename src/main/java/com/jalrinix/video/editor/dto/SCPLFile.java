/*
 * Holds the settings of one edited video and converts itself to JSON and back with Gson. The
 * settings cover source, audio, filter and theme paths with their alphas, overlay text and
 * playback options. Gson names each key after its field, so the keys match the SCPLFileDto
 * constants, except videoBanner, which has no constant. String fields start empty and numbers
 * start at zero, so a fresh object serializes with every key present.
 */
package com.jalrinix.video.editor.dto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SCPLFile {
    /**
     * These defaults also apply when reading. Gson builds the object through the no-argument
     * constructor, so keys missing from the JSON keep these values.
     */
    private String file_name = "";
    private String filePath = "";
    private String audioPath = "";
    private String videoBanner = "";
    private String fileSize = "";
    private String fileMime = "";
    private String filterPath = "";
    private String themePath = "";
    /**
     * The alpha values are floats starting at 0.0f, and nothing in this class limits their range.
     */
    private float fileterAlpha = 0.0f;
    private float themeAlpha = 0.0f;
    private float txtAlpha = 0.0f;
    private int text_bg_color = 0;
    private String text_msg = "";
    private int text_position = 0;
    private String text_font = "";
    /**
     * volume and speed are text, not numbers, and start empty, so a reader must handle an empty
     * string before parsing them.
     */
    private String volume = "";
    private String speed = "";
    /**
     * mute is held as text with a default of "false", so readers compare strings instead of
     * testing a boolean.
     */
    private String mute = "false";

    public SCPLFile() {
    }

    /**
     * Note the argument order: audioPath comes before filePath, and both are Strings, so the
     * compiler cannot catch them being swapped. videoBanner is not a parameter and stays empty
     * until setVideoBanner is called.
     */
    public SCPLFile(String file_name, String audioPath, String filePath, String fileSize, String fileMime, String filterPath, String themePath, float fileterAlpha, float themeAlpha, float txtAlpha, int text_bg_color, String text_msg, int text_position, String text_font, String volume, String speed, String mute) {
        this.file_name = file_name;
        this.audioPath = audioPath;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileMime = fileMime;
        this.filterPath = filterPath;
        this.themePath = themePath;
        this.fileterAlpha = fileterAlpha;
        this.themeAlpha = themeAlpha;
        this.txtAlpha = txtAlpha;
        this.text_bg_color = text_bg_color;
        this.text_msg = text_msg;
        this.text_position = text_position;
        this.text_font = text_font;
        this.volume = volume;
        this.speed = speed;
        this.mute = mute;
    }

    /**
     * A default Gson is built on each call, and default Gson leaves out fields that are set to
     * null.
     */
    public String getStringFromObj() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this, SCPLFile.class);
    }

    /**
     * This ignores the receiver's own fields and returns a new object parsed from str. Gson throws
     * JsonSyntaxException on malformed input and returns null for null input.
     */
    public SCPLFile getObjectFromString(String str) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(str, SCPLFile.class);
    }

    public String getVideoBanner() {
        return videoBanner;
    }

    public void setVideoBanner(String videoBanner) {
        this.videoBanner = videoBanner;
    }

    public String getMute() {
        return mute;
    }

    public void setMute(String mute) {
        this.mute = mute;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileMime() {
        return fileMime;
    }

    public void setFileMime(String fileMime) {
        this.fileMime = fileMime;
    }

    public float getTxtAlpha() {
        return txtAlpha;
    }

    public void setTxtAlpha(float txtAlpha) {
        this.txtAlpha = txtAlpha;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    public String getThemePath() {
        return themePath;
    }

    public void setThemePath(String themePath) {
        this.themePath = themePath;
    }

    public float getFileterAlpha() {
        return fileterAlpha;
    }

    public void setFileterAlpha(float fileterAlpha) {
        this.fileterAlpha = fileterAlpha;
    }

    public float getThemeAlpha() {
        return themeAlpha;
    }

    public void setThemeAlpha(float themeAlpha) {
        this.themeAlpha = themeAlpha;
    }

    public int getText_bg_color() {
        return text_bg_color;
    }

    public void setText_bg_color(int text_bg_color) {
        this.text_bg_color = text_bg_color;
    }

    public String getText_msg() {
        return text_msg;
    }

    public void setText_msg(String text_msg) {
        this.text_msg = text_msg;
    }

    public int getText_position() {
        return text_position;
    }

    public void setText_position(int text_position) {
        this.text_position = text_position;
    }

    public String getText_font() {
        return text_font;
    }

    public void setText_font(String text_font) {
        this.text_font = text_font;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
