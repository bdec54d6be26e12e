/*
 * Lists the sticker drawables as nine fixed resource arrays and wraps them into StickerGroup
 * objects on request. getCategories builds four groups, each with its own separate icon resource
 * and an empty string as first argument, and getStickerGroups builds five, each with its array's
 * shared resource prefix as first argument and one of its own stickers as second. Every array goes
 * into exactly one group across the two methods. Each call builds a fresh list around the same
 * static arrays, which nothing here copies.
 */
package com.lanrimex.photo.video.maker.media;

import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.util.StickerGroup;

import java.util.ArrayList;
import java.util.List;

public class StickerCatalog {

    /**
     * 47 emoticon drawables, emoticon_new1 to emoticon_new47 in order, used whole by the
     * emoticon_new group in getStickerGroups, whose second argument emoticon_new13 is this array's
     * entry at index 12. final fixes only the reference, so the entries themselves can still be
     * changed by any code holding the array.
     */
    private static final int[] emoticonRes = {
            R.drawable.emoticon_new1,
            R.drawable.emoticon_new2,
            R.drawable.emoticon_new3,
            R.drawable.emoticon_new4,
            R.drawable.emoticon_new5,
            R.drawable.emoticon_new6,
            R.drawable.emoticon_new7,
            R.drawable.emoticon_new8,
            R.drawable.emoticon_new9,
            R.drawable.emoticon_new10,
            R.drawable.emoticon_new11,
            R.drawable.emoticon_new12,
            R.drawable.emoticon_new13,
            R.drawable.emoticon_new14,
            R.drawable.emoticon_new15,
            R.drawable.emoticon_new16,
            R.drawable.emoticon_new17,
            R.drawable.emoticon_new18,
            R.drawable.emoticon_new19,
            R.drawable.emoticon_new20,
            R.drawable.emoticon_new21,
            R.drawable.emoticon_new22,
            R.drawable.emoticon_new23,
            R.drawable.emoticon_new24,
            R.drawable.emoticon_new25,
            R.drawable.emoticon_new26,
            R.drawable.emoticon_new27,
            R.drawable.emoticon_new28,
            R.drawable.emoticon_new29,
            R.drawable.emoticon_new30,
            R.drawable.emoticon_new31,
            R.drawable.emoticon_new32,
            R.drawable.emoticon_new33,
            R.drawable.emoticon_new34,
            R.drawable.emoticon_new35,
            R.drawable.emoticon_new36,
            R.drawable.emoticon_new37,
            R.drawable.emoticon_new38,
            R.drawable.emoticon_new39,
            R.drawable.emoticon_new40,
            R.drawable.emoticon_new41,
            R.drawable.emoticon_new42,
            R.drawable.emoticon_new43,
            R.drawable.emoticon_new44,
            R.drawable.emoticon_new45,
            R.drawable.emoticon_new46,
            R.drawable.emoticon_new47


    };

    /**
     * 32 face drawables, face_sticker1 to face_sticker32 in order, forming the face_sticker group
     * in getStickerGroups; that group's second argument face_sticker22 sits here at index 21.
     */
    private static final int[] faceStickerRes = {
            R.drawable.face_sticker1,
            R.drawable.face_sticker2,
            R.drawable.face_sticker3,
            R.drawable.face_sticker4,
            R.drawable.face_sticker5,
            R.drawable.face_sticker6,
            R.drawable.face_sticker7,
            R.drawable.face_sticker8,
            R.drawable.face_sticker9,
            R.drawable.face_sticker10,
            R.drawable.face_sticker11,
            R.drawable.face_sticker12,
            R.drawable.face_sticker13,
            R.drawable.face_sticker14,
            R.drawable.face_sticker15,
            R.drawable.face_sticker16,
            R.drawable.face_sticker17,
            R.drawable.face_sticker18,
            R.drawable.face_sticker19,
            R.drawable.face_sticker20,
            R.drawable.face_sticker21,
            R.drawable.face_sticker22,
            R.drawable.face_sticker23,
            R.drawable.face_sticker24,
            R.drawable.face_sticker25,
            R.drawable.face_sticker26,
            R.drawable.face_sticker27,
            R.drawable.face_sticker28,
            R.drawable.face_sticker29,
            R.drawable.face_sticker30,
            R.drawable.face_sticker31,
            R.drawable.face_sticker32

    };

    /**
     * 40 drawables, eyea_sticker1 to eyea_sticker40 in order, forming the eyea_sticker group in
     * getStickerGroups, third in that list; its second argument eyea_sticker35 sits here at index
     * 34.
     */
    private static final int[] eyeStickerRes = {
            R.drawable.eyea_sticker1,
            R.drawable.eyea_sticker2,
            R.drawable.eyea_sticker3,
            R.drawable.eyea_sticker4,
            R.drawable.eyea_sticker5,
            R.drawable.eyea_sticker6,
            R.drawable.eyea_sticker7,
            R.drawable.eyea_sticker8,
            R.drawable.eyea_sticker9,
            R.drawable.eyea_sticker10,
            R.drawable.eyea_sticker11,
            R.drawable.eyea_sticker12,
            R.drawable.eyea_sticker13,
            R.drawable.eyea_sticker14,
            R.drawable.eyea_sticker15,
            R.drawable.eyea_sticker16,
            R.drawable.eyea_sticker17,
            R.drawable.eyea_sticker18,
            R.drawable.eyea_sticker19,
            R.drawable.eyea_sticker20,
            R.drawable.eyea_sticker21,
            R.drawable.eyea_sticker22,
            R.drawable.eyea_sticker23,
            R.drawable.eyea_sticker24,
            R.drawable.eyea_sticker25,
            R.drawable.eyea_sticker26,
            R.drawable.eyea_sticker27,
            R.drawable.eyea_sticker28,
            R.drawable.eyea_sticker29,
            R.drawable.eyea_sticker30,
            R.drawable.eyea_sticker31,
            R.drawable.eyea_sticker32,
            R.drawable.eyea_sticker33,
            R.drawable.eyea_sticker34,
            R.drawable.eyea_sticker35,
            R.drawable.eyea_sticker36,
            R.drawable.eyea_sticker37,
            R.drawable.eyea_sticker38,
            R.drawable.eyea_sticker39,
            R.drawable.eyea_sticker40

    };


    /**
     * 25 drawables, glass_sticker1 to glass_sticker25 in order, forming the glass_sticker group in
     * getStickerGroups, fourth in that list; its second argument glass_sticker12 sits here at
     * index 11.
     */
    private static final int[] glassStickerRes = {
            R.drawable.glass_sticker1,
            R.drawable.glass_sticker2,
            R.drawable.glass_sticker3,
            R.drawable.glass_sticker4,
            R.drawable.glass_sticker5,
            R.drawable.glass_sticker6,
            R.drawable.glass_sticker7,
            R.drawable.glass_sticker8,
            R.drawable.glass_sticker9,
            R.drawable.glass_sticker10,
            R.drawable.glass_sticker11,
            R.drawable.glass_sticker12,
            R.drawable.glass_sticker13,
            R.drawable.glass_sticker14,
            R.drawable.glass_sticker15,
            R.drawable.glass_sticker16,
            R.drawable.glass_sticker17,
            R.drawable.glass_sticker18,
            R.drawable.glass_sticker19,
            R.drawable.glass_sticker20,
            R.drawable.glass_sticker21,
            R.drawable.glass_sticker22,
            R.drawable.glass_sticker23,
            R.drawable.glass_sticker24,
            R.drawable.glass_sticker25


    };


    /**
     * 18 drawables, hat_sticker1 to hat_sticker18 in order, forming the hat_sticker group, last of
     * the five in getStickerGroups; its second argument hat_sticker7 sits here at index 6.
     */
    private static final int[] hatStickerRes = {
            R.drawable.hat_sticker1,
            R.drawable.hat_sticker2,
            R.drawable.hat_sticker3,
            R.drawable.hat_sticker4,
            R.drawable.hat_sticker5,
            R.drawable.hat_sticker6,
            R.drawable.hat_sticker7,
            R.drawable.hat_sticker8,
            R.drawable.hat_sticker9,
            R.drawable.hat_sticker10,
            R.drawable.hat_sticker11,
            R.drawable.hat_sticker12,
            R.drawable.hat_sticker13,
            R.drawable.hat_sticker14,
            R.drawable.hat_sticker15,
            R.drawable.hat_sticker16,
            R.drawable.hat_sticker17,
            R.drawable.hat_sticker18


    };

    /**
     * 12 drawables, cute1 to cute12 in order, passed to the third group of getCategories (list
     * index 2), whose icon icon2 is not one of these entries.
     */
    private static final int[] cuteRes = {
            R.drawable.cute1,
            R.drawable.cute2,
            R.drawable.cute3,
            R.drawable.cute4,
            R.drawable.cute5,
            R.drawable.cute6,
            R.drawable.cute7,
            R.drawable.cute8,
            R.drawable.cute9,
            R.drawable.cute10,
            R.drawable.cute11,
            R.drawable.cute12

    };

    /**
     * 36 drawables, tory1 to tory36 in order, passed to the first group of getCategories (list
     * index 0), whose icon icon_stories is separate from this array.
     */
    private static final int[] toryRes = {
            R.drawable.tory1,
            R.drawable.tory2,
            R.drawable.tory3,
            R.drawable.tory4,
            R.drawable.tory5,
            R.drawable.tory6,
            R.drawable.tory7,
            R.drawable.tory8,
            R.drawable.tory9,
            R.drawable.tory10,
            R.drawable.tory11,
            R.drawable.tory12,
            R.drawable.tory13,
            R.drawable.tory14,
            R.drawable.tory15,
            R.drawable.tory16,
            R.drawable.tory17,
            R.drawable.tory18,
            R.drawable.tory19,
            R.drawable.tory20,
            R.drawable.tory21,
            R.drawable.tory22,
            R.drawable.tory23,
            R.drawable.tory24,
            R.drawable.tory25,
            R.drawable.tory26,
            R.drawable.tory27,
            R.drawable.tory28,
            R.drawable.tory29,
            R.drawable.tory30,
            R.drawable.tory31,
            R.drawable.tory32,
            R.drawable.tory33,
            R.drawable.tory34,
            R.drawable.tory35,
            R.drawable.tory36

    };

    /**
     * 15 drawables, violet1 to violet15 in order, passed to the fourth and last group of
     * getCategories (list index 3) together with the separate icon icon_violet.
     */
    private static final int[] violetRes = {
            R.drawable.violet1,
            R.drawable.violet2,
            R.drawable.violet3,
            R.drawable.violet4,
            R.drawable.violet5,
            R.drawable.violet6,
            R.drawable.violet7,
            R.drawable.violet8,
            R.drawable.violet9,
            R.drawable.violet10,
            R.drawable.violet11,
            R.drawable.violet12,
            R.drawable.violet13,
            R.drawable.violet14,
            R.drawable.violet15


    };

    /**
     * 15 drawables, heart1 to heart15 in order, passed to the second group of getCategories (list
     * index 1) together with the separate icon icon_heart.
     */
    private static final int[] heartRes = {
            R.drawable.heart1,
            R.drawable.heart2,
            R.drawable.heart3,
            R.drawable.heart4,
            R.drawable.heart5,
            R.drawable.heart6,
            R.drawable.heart7,
            R.drawable.heart8,
            R.drawable.heart9,
            R.drawable.heart10,
            R.drawable.heart11,
            R.drawable.heart12,
            R.drawable.heart13,
            R.drawable.heart14,
            R.drawable.heart15


    };

    /**
     * Returns a new list of four groups in the order tory, heart, cute, violet, so list index 0 is
     * the tory group. Unlike getStickerGroups, the second argument is an icon outside the group's
     * array and the first is an empty string. A caller may change the returned list without
     * affecting later calls.
     */
    public static List<StickerGroup> getCategories()
    {
        List<StickerGroup> categories = new ArrayList<>();
        categories.add(new StickerGroup("", R.drawable.icon_stories, toryRes));
        categories.add(new StickerGroup("", R.drawable.icon_heart, heartRes));
        categories.add(new StickerGroup("", R.drawable.icon2, cuteRes));
        categories.add(new StickerGroup("", R.drawable.icon_violet, violetRes));


        return categories;
    }

    /**
     * Returns a new list of five groups in the order emoticon, face, eye, glass, hat. Each group's
     * first argument matches the drawable name prefix of its array, and its second is a drawable
     * taken from that same array rather than a separate icon.
     */
    public static List<StickerGroup> getStickerGroups() {
        List<StickerGroup> stickerCategories = new ArrayList<>();

        stickerCategories.add(new StickerGroup("emoticon_new", R.drawable.emoticon_new13, emoticonRes));
        stickerCategories.add(new StickerGroup("face_sticker", R.drawable.face_sticker22, faceStickerRes));
        stickerCategories.add(new StickerGroup("eyea_sticker", R.drawable.eyea_sticker35, eyeStickerRes));
        stickerCategories.add(new StickerGroup("glass_sticker", R.drawable.glass_sticker12, glassStickerRes));
        stickerCategories.add(new StickerGroup("hat_sticker", R.drawable.hat_sticker7, hatStickerRes));


        return stickerCategories;
    }
}
