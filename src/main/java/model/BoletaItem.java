/*
 * Holds one grade report subject. setField fills the text fields by cell index; indexes 0, 2 and
 * anything above 7 are ignored. The two colour arrays are passed to CoursePalette, which computes
 * the row's background and text colours.
 */
package model;

import android.content.Context;

import app.session.CoursePalette;

/**
 * One subject of the grade report (a Boleta row). Fields 1 and 3..7 are nrc, materia, ordinario,
 * ord_kardex, extraordinario and extra_kardex; an absent grade is the text "null", an absent
 * kardex text is empty.
 */
public class BoletaItem {
    public String subjectCode;
    public String subject;
    public String ordinaryGrade;
    public String kardex1;
    public String extraordinaryGrade;
    public String kardex2;
    /** The user's palette colour and shade for this subject, -1 when none. */
    public byte[] colorResIds = {-1, -1};
    /** The user's HSL colour for this subject, -1 when none. */
    public float[] colorValues = {-1, -1, -1};

    public void setField(byte index, String value) {
        switch (index) {
            case 1:
                subjectCode = value;
                break;
            case 3:
                subject = value;
                break;
            case 4:
                ordinaryGrade = value;
                break;
            case 5:
                // A kardex cell holding the text "null" is stored as empty, so "null" becomes "",
                // while the grade fields keep "null" as given.
                kardex1 = "null".equals(value) ? "" : value;
                break;
            case 6:
                extraordinaryGrade = value;
                break;
            case 7:
                kardex2 = "null".equals(value) ? "" : value;
                break;
        }
    }

    public void setColors(byte[] colors) {
        // The array is stored by reference and replaces the -1 defaults, so later changes to the
        // caller's array show up here; setAverages does the same for colorValues.
        this.colorResIds = colors;
    }

    public void setAverages(float[] hsl) {
        this.colorValues = hsl;
    }

    public int getBackgroundColor(Context context) {
        return CoursePalette.getColor(context, colorResIds, colorValues);
    }

    public int getTextColor() {
        return CoursePalette.getTextColor(colorResIds, colorValues);
    }
}
