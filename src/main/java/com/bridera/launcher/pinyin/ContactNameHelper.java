package com.bridera.launcher.pinyin;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells the characters of names (contacts', apps') in pinyin, so they can be searched with Latin
 * letters.
 */
public class ContactNameHelper {

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public ContactNameHelper(Context context) {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * The pinyin of a Chinese character without tone (its first reading, e.g. "zhang" for 张);
     * any other character is returned as it is. Never null.
     */
    public String getPinyin(String oneChar) {
        if (oneChar.isEmpty()) {
            return oneChar;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(oneChar.charAt(0), format);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // Not reached: lowercase without tone and with v is a valid combination.
        }
        return oneChar;
    }
}
