/*
 * Supplies share strings from app resources: a fixed title, a default text, or one of three texts
 * picked at random on each call with the same index logic as RateRecord.
 */
package com.garbevan.cleaner.security.aisecurity.struct;

import android.content.Context;

import com.garbevan.cleaner.security.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ShareRecord {

    private Context context = null;

    public ShareRecord(Context context) {
        this.context = context;
    }

    /**
     * For a positive size, returns nextInt(size) unchanged, since the modulo by size+1 and the
     * range test never alter it; otherwise returns 0.
     */
    private int randomIndex(int size) {
        int i = 0;
        if (size > 0) {
            Random ran = new Random();
            int j = ran.nextInt(size) % (size - i +1) + i;
            if (j >= i && j < size) {
                return j;
            }
        }
        return 0;
    }

    public String getRandomText() {
        List<String> shareTexts = new ArrayList<>(Arrays.asList(
            context.getResources().getString(R.string.share_text_1),
            context.getResources().getString(R.string.share_text_2),
            context.getResources().getString(R.string.share_text_3)
        ));
        return shareTexts.get(randomIndex(shareTexts.size()));
    }

    public String getText() {
        return context.getResources().getString(R.string.share_text_default);
    }

    public String getTitle() {
        return context.getResources().getString(R.string.share_title);
    }
}
