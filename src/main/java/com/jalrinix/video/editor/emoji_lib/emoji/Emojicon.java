package com.jalrinix.video.editor.emoji_lib.emoji;

/**
 * One emoji. PEOPLE is the set the popup offers: the emoticon faces U+1F600 to U+1F64F and a few
 * hands and a heart.
 */
public class Emojicon {
    public static final Emojicon[] PEOPLE;

    static {
        int[] more = {0x1F44B, 0x1F44C, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F4AA, 0x2764};
        int faces = 0x1F64F - 0x1F600 + 1;
        PEOPLE = new Emojicon[faces + more.length];
        for (int i = 0; i < PEOPLE.length; i++)
            PEOPLE[i] = new Emojicon(new String(Character.toChars(i < faces ? 0x1F600 + i : more[i - faces])));
    }

    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
