/*
 * Turns text scraped from pages into display form. Dates move between DD-MM-YYYY, a YYYYMMDD
 * integer and either DD/MM/YYYY or Spanish day-and-month text. toTitleCase first runs
 * decodeHtmlEntities on its input, then title-cases the result with Spanish exceptions, while
 * extractField and extractTagText cut values out of markup. The date and extraction helpers catch
 * their failures, log them and return a default value instead of throwing. The class also holds
 * constant attribute id arrays and three shared instances.
 */
package app.util;

import com.jalvivia.udege.R;

import errors.ConversionException;
import errors.ExtractionException;

import logging.Logger;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Locale;
import java.util.Objects;
import javax.crypto.Mac;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Spanish date and text helpers. The helpers
 * read no instance fields, so the three static instances behave alike for them.
 */
public class PageText {
    public static final int   []  keylineAttrs = new int []   {R.attr.keylines, R.attr.statusBarBackground};
    public static final int   []  layoutAttrs = new int []   {16842931, R.attr.layout_anchor,
            R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges,
            R.attr.layout_insetEdge, R.attr.layout_keyline};
    public static final PageText instance = new PageText();
    public static final PageText secondInstance = new PageText();
    public static final int   []  platformAttrs = new int []   {16843036, 16843156, 16843157, 16843158,
            16843532, 16843533};
    public static final int   []  platformPairAttrs = new int []   {16842960, 16843161};
    public static final int   []  platformQuadAttrs = new int []   {16843161, 16843849, 16843850, 16843851};
    public static final PageText thirdInstance = new PageText();
    /**
     * Indexed by month number minus one, so formatDate needs all twelve in calendar order.
     */
    public static final String   []  monthNames = new String []
            {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio",
            "agosto", "septiembre", "octubre", "noviembre", "diciembre"};

    /**
     * Turns DD-MM-YYYY into the integer YYYYMMDD, so later dates compare as larger numbers. Any
     * failure (null, fewer than three parts, non-digits, int overflow) is logged and gives 0.
     */
    public int parseDateToInt(String myDate) {
        // Stays 0 when parsing fails, so a caller cannot tell a failure from a real result of 0.
        int myDateInt = 0;

        try {
            // A null myDate throws NullPointerException here, which the catch below also takes.
            String date[] = myDate.split("-");
            String dateDD = date[0];
            String dateMM = date[1];
            // For example "05-03-2024" gives the parts 05, 03 and 2024 and the int 20240305.
            String dateYYYY = date[2];
            // Parts are joined as written: a one-digit day or month yields fewer than eight
            // digits, and any fourth part is ignored.
            myDateInt = Integer.parseInt(dateYYYY + dateMM + dateDD);
        } catch (Exception e) {
            // Thrown only to be caught and logged here; the caller never sees an exception.
            try {
                throw new ConversionException(myDate, "int");
            } catch (ConversionException conversionException) {
                Logger.logError(conversionException);
            }
        }

        return myDateInt;
    }

    /**
     * Reads myDate as YYYYMMDD and returns DD/MM/YYYY, or "DD de <month name>" when isExtended.
     * Fewer than six digits, or a month outside 1 to 12 in extended form, leaves the placeholder.
     */
    public String formatDate(int myDate, boolean isExtended) {
        // Returned whenever any step below throws.
        String myDateString = "dd/mm/aaaa";

        try {
            String dateString = String.valueOf(myDate);
            // For example 20240305 splits into 2024, 03 and 05, giving "05/03/2024", or "05 de
            // marzo" when extended.
            String YYYY = dateString.substring(0, 4);
            String MM = dateString.substring(4, 6);
            // Everything after the sixth digit becomes the day; no length check beyond six is
            // made.
            String DD = dateString.substring(6);
            if (isExtended) {
                byte M;
                try {
                    // Leading zeros are accepted: "03" parses to 3, which selects monthNames[2].
                    M = Byte.parseByte(MM);
                } catch (Exception e) {
                    // An unparsable month falls back to the first month name instead of failing.
                    M = 1;
                }
                myDateString = DD + " de " + monthNames[M - 1];
            } else {
                myDateString = DD + "/" + MM + "/" + YYYY;
            }
        } catch (Exception e) {
            // keeps the placeholder
        }

        return myDateString;
    }

    /**
     * A null argument passes the cast and comes back as null.
     */
    public JSONObject d(Object o) {
        // Throws ClassCastException for anything that is not a JSONObject.
        return (JSONObject) o;
    }

    /**
     * Mac.getInstance throws NoSuchAlgorithmException when no provider, or not the given one,
     * offers the algorithm. The Mac comes back uninitialized, so init must be called before it is
     * used.
     */
    public Object e(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        // A null provider lets the platform pick the first installed provider that supports the
        // algorithm.
        return provider == null ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, provider);
    }

    public Object a(JSONObject json) {
        // Returns the same object, not a copy.
        return json;
    }

    // Replaces two-letter codes such as "&aa;" with accented letters and '~' with 'ñ'
    public String decodeHtmlEntities(String myHtmlText) {
        // One left-to-right pass; characters other than '&' and '~' are copied as they are.
        StringBuilder sentenceCapitalizedText = new StringBuilder();
        // Empty input skips the loop and returns an empty string.
        int textIndex = myHtmlText.length() - 1;

        for(int i = 0; i <= textIndex; ++i) {
            char letter = myHtmlText.charAt(i);
            if (letter == '&') {
                int sequenceStart;
                // Everything from '&' through the next ';' is consumed. The code is always the two
                // characters after '&', so "&aax;" decodes as "aa" and drops 'x'. An '&' with no
                // later ';' is dropped, and scanning goes on from the next character.
                int sequenceIndex = sequenceStart = i + 1;
                // Looks ahead for the ';' that closes the code; characters in between are not
                // copied.
                for (; sequenceIndex <= textIndex; ++sequenceIndex) {
                    if (myHtmlText.charAt(sequenceIndex) == ';') {
                        // i now sits past the two code characters: for "&aa;" starting at index 0,
                        // i becomes 3 and sequence is "aa".
                        i += 3;
                        String sequence = myHtmlText.substring(sequenceStart, i);
                        Character letterReplacement;
                        // Only the listed codes are replaced, each by a single character given by
                        // its code point.
                        switch(sequence) {
                            case "Aa":
                                letterReplacement = 193;
                                break;
                            case "Ea":
                                letterReplacement = 201;
                                break;
                            case "Ia":
                                letterReplacement = 205;
                                break;
                            case "Nt":
                                letterReplacement = 209;
                                break;
                            case "Oa":
                                letterReplacement = 211;
                                break;
                            case "Ua":
                                letterReplacement = 218;
                                break;
                            case "Uu":
                                letterReplacement = 220;
                                break;
                            case "aa":
                                letterReplacement = 225;
                                break;
                            case "de":
                                letterReplacement = 176;
                                break;
                            case "ea":
                                letterReplacement = 233;
                                break;
                            case "ia":
                                letterReplacement = 237;
                                break;
                            case "nb":
                                letterReplacement = 32;
                                break;
                            case "nt":
                                letterReplacement = 241;
                                break;
                            case "oa":
                                letterReplacement = 243;
                                break;
                            case "qu":
                                letterReplacement = 34;
                                break;
                            case "ua":
                                letterReplacement = 250;
                                break;
                            case "uu":
                                letterReplacement = 252;
                                break;
                            default:
                                letterReplacement = null;
                                break;
                        }

                        // An unknown code is copied through unchanged from '&' through ';', so
                        // "&zz;" stays "&zz;".
                        if (letterReplacement == null) {
                            sentenceCapitalizedText.append(myHtmlText, sequenceStart - 1, sequenceIndex + 1);
                        } else {
                            sentenceCapitalizedText.append(letterReplacement);
                        }
                        // Resumes after the ';', since the outer loop adds one.
                        i = sequenceIndex;
                        break;
                    }
                }
            } else if (letter == '~') {
                // A bare '~' always becomes 'ñ', even outside a code.
                sentenceCapitalizedText.append('ñ');
            } else {
                sentenceCapitalizedText.append(letter);
            }
        }

        String sentenceCapitalized = sentenceCapitalizedText.toString();
        return sentenceCapitalized;
    }

    /**
     * Capitalizes the first letter of the text and of each word after a space, '-', '.', ':' or
     * '(', except the listed short words, and upper-cases whole Roman numerals. With type 1,
     * spaces before a '(' and everything from '(' through the next ')' are removed.
     */
    public String toTitleCase(byte type, String myString) {
        // Decoding comes before lower-casing because the codes are case-sensitive: "Aa" and "aa"
        // give different letters.
        myString = this.decodeHtmlEntities(myString);
        StringBuilder sentenceCapitalizedText = new StringBuilder();
        String myText = myString.toLowerCase();
        // number is the end index of the current numeral word, counter the offset type 1 uses to
        // find the last written character, parentheses is 1 while a bracketed part is being
        // skipped, and roman is 1 while a numeral word is being upper-cased.
        int number = 0;
        int counter = 1;
        int parentheses = 0;
        int roman = 0;
        // firstLetter holds until the first letter of the text; follow is true when the next
        // letter starts a new word.
        boolean firstLetter = true;
        boolean follow = true;
        int textIndex = myText.length() - 1;

        for(int i = 0; i <= textIndex; ++i) {
            // Letters come from the lower-cased copy, so every case change below starts from lower
            // case.
            char letter = myText.charAt(i);
            int sequenceIndex;
            char finalLetter;
            // letters of a Roman numeral stay upper case
            if (roman != 0) {
                // number is the end index of the Roman numeral word; upper-casing stops there.
                if (number <= i) {
                    roman = 0;
                    finalLetter = letter;
                } else {
                    finalLetter = Character.toUpperCase(letter);
                }
            } else {
                finalLetter = letter;
            }

            // Digits and other non-letters go to the punctuation checks below and are written as
            // they are.
            if (Character.isLetter(finalLetter)) {
                // The first letter of the text is always capitalized without the word checks
                // below, even for a short word or a numeral.
                if (firstLetter) {
                    finalLetter = Character.toUpperCase(finalLetter);
                    firstLetter = false;
                    follow = false;
                } else if (follow) {
                    boolean finalChar = false;

                    // Finds where the word ends: at one of these punctuation marks or at the end
                    // of the text. A '-' does not end a word here, though it does start a new one.
                    for(sequenceIndex = i + 1; sequenceIndex <= textIndex; ++sequenceIndex) {
                        char subletter = myText.charAt(sequenceIndex);
                        if (subletter == ' ' || subletter == ',' || subletter == '.' || subletter == ':' || subletter == '"' || subletter == ')' || subletter == ';') {
                            break;
                        }

                        if (sequenceIndex == textIndex) {
                            finalChar = true;
                            break;
                        }
                    }

                    // Moves the end past the last character when the word runs to the end of the
                    // text: in "en vi", at 'v' (index 3) the scan reaches index 4, sets finalChar
                    // and takes "vi".
                    if (finalChar) {
                        ++sequenceIndex;
                    }

                    String substring = myText.substring(i, sequenceIndex);
                    // Any word spelled only with numeral letters in valid order matches, so words
                    // like "mi" or "vi" also come out fully upper-cased.
                    if (substring.matches("^m{0,4}(cm|cd|d?c{0,3})(xc|xl|l?x{0,3})(ix|iv|v?i{0,3})$")) {
                        finalLetter = Character.toUpperCase(finalLetter);
                        // The letters after the first one are upper-cased by the roman check at
                        // the top of the loop until index number.
                        number = sequenceIndex;
                        roman = 1;
                    } else {
                        boolean substringSwitch = false;
                        // Matched against lower-cased text, so only the spellings listed here,
                        // such as "segun" without an accent, stay lower case.
                        switch(substring) {
                            case "a":
                            case "al":
                            case "art":
                            case "con":
                            case "de":
                            case "del":
                            case "desde":
                            case "durante":
                            case "e":
                            case "el":
                            case "en":
                            case "la":
                            case "las":
                            case "los":
                            case "mediante":
                            case "para":
                            case "por":
                            case "segun":
                            case "sin":
                            case "sobre":
                            case "un":
                            case "y":
                                substringSwitch = true;
                        }

                        // Unlisted words get a capital; listed ones stay lower case unless they
                        // begin the text.
                        if (!substringSwitch) {
                            finalLetter = Character.toUpperCase(finalLetter);
                        }
                    }

                    // Cleared after the first letter of the word, so the rest of the word keeps
                    // lower case.
                    follow = false;
                }
            } else if (finalLetter != ' ' && finalLetter != '-' && finalLetter != '.' && finalLetter != ':') {
                // A '(' starts a new word; other marks, such as a quote or a digit, leave follow
                // unchanged.
                if (finalLetter == '(') {
                    if (type == 1) {
                        // counter keeps i - counter equal to the last index already written, since
                        // each deleted space and each skipped character raises it by one. For
                        // example, "plan (ver) b" with type 1 gives "Plan B".
                        for(sequenceIndex = i - counter; sequenceIndex >= 0 && sentenceCapitalizedText.charAt(sequenceIndex) == ' '; --sequenceIndex) {
                            sentenceCapitalizedText.deleteCharAt(sequenceIndex);
                            ++counter;
                        }

                        // The '(' itself is skipped too, because parentheses is already 1 when the
                        // write check below runs.
                        parentheses = 1;
                    }

                    // With any type other than 1 the '(' is written and the next letter gets a
                    // capital, so "plan (ver)" gives "Plan (Ver)".
                    follow = true;
                }
            } else {
                follow = true;
            }

            // Only type 1 sets parentheses, so with any other type every character is written.
            if (parentheses == 0) {
                sentenceCapitalizedText.append(finalLetter);
            } else {
                if (finalLetter == ')') {
                    // The ')' is skipped as well, and writing resumes after it; with no later ')'
                    // the rest of the text is dropped.
                    parentheses = 0;
                }

                ++counter;
            }
        }

        String sentenceCapitalized = sentenceCapitalizedText.toString();
        return sentenceCapitalized;
    }

    public String toTitleCaseDefault(String myString) {
        // Type 0 keeps brackets and their contents, only changing letter case.
        return this.toTitleCase((byte)0, myString);
    }

    // type selects the markup pattern the field is cut from
    public String extractField(byte type, String myString) {
        // A missing marker that makes the bounds invalid is logged and gives ""; unknown types
        // also give "".
        String field;
        try {
            switch(type) {
                // For example "Grupo (D01)" gives "D01".
                case 1:
                    // Text between the last '(' and the last ')'; with no '(' it starts at index
                    // 0.
                    field = myString.substring(myString.lastIndexOf("(") + 1, myString.lastIndexOf(")"));
                    break;
                case 2:
                    // For example, "<a href='x'>" gives x.
                    field = myString.substring(myString.indexOf("='") + 2, myString.indexOf("'>"));
                    break;
                case 3:
                    // With no '>', the whole string comes back.
                    field = myString.substring(myString.indexOf(">") + 1);
                    break;
                // For example "<td>Ciclo 2024A</td>" gives "2024A".
                case 4:
                    // Starts at the first "20" and keeps those digits in the result.
                    field = myString.substring(myString.indexOf("20"), myString.indexOf("</"));
                    break;
                case 10:
                    // For example "<B>2024A</B>" gives "2024-A", and "<B>202410</B>" gives
                    // "2024-A" too.
                    field = myString.substring(myString.indexOf("<B>") + 3, myString.indexOf("</B>"));
                    // A trailing 10, 20 or 80 becomes -A, -B or -V. Failing that, a field with no
                    // dash gets one before a trailing A, B or V.
                    if (field.endsWith("10")) {
                        return field.substring(0, field.length() - 2) + "-A";
                    }

                    if (field.endsWith("20")) {
                        return field.substring(0, field.length() - 2) + "-B";
                    }

                    if (field.endsWith("80")) {
                        return field.substring(0, field.length() - 2) + "-V";
                    }

                    if (!field.contains("-")) {
                        if (field.endsWith("A")) {
                            return field.replace("A", "-A");
                        }

                        if (field.endsWith("B")) {
                            return field.replace("B", "-B");
                        }

                        if (field.endsWith("V")) {
                            return field.replace("V", "-V");
                        }
                    }
                    break;
                case 11:
                    // For example `<td class="c">Texto&nbsp;</td>` first gives "Texto&nbsp;" and
                    // then "Texto".
                    field = myString.substring(myString.indexOf("\">") + 2, myString.indexOf("</"));
                    if (field.contains("&")) {
                        // Cuts at the first '&', dropping that code and everything after it.
                        field = field.substring(0, field.indexOf("&"));
                    }

                    // An empty field or a bare <BR> yields the text "null", not a null reference.
                    if (field.length() == 0 || field.equals("<BR>")) {
                        field = "null";
                    }
                    break;
                default:
                    field = "";
            }
        } catch (IndexOutOfBoundsException e) {
            // Logged here and turned into ""; callers never see the exception.
            e.printStackTrace();

            try {
                throw new ExtractionException(type, myString);
            } catch (ExtractionException extractionException) {
                Logger.logError(extractionException);
                return "";
            }
        }

        return field;
    }

    // Returns the text after the last '>' that precedes a closing tag
    public String extractTagText(String myHtmlText) {
        // The scan stops before the last character, so a '>' or '<' there is never seen.
        int textIndex = myHtmlText.length() - 1;
        // firstCharIndex is the last '>' seen, lastCharIndex a '<' that may open the closing tag,
        // and isTag is true right after such a '<'. Empty input skips the loop and returns an
        // empty string without logging.
        int i = 0;
        int firstCharIndex = -1;
        int lastCharIndex = -1;
        boolean isTag = false;

        for (; i < textIndex; ++i) {
            char letter = myHtmlText.charAt(i);
            // Only spaces may sit between '<' and '/'; any other character means an opening tag,
            // and scanning continues.
            if (isTag) {
                if (letter == '/') {
                    // Breaking here leaves i below textIndex, which is how the code after the loop
                    // knows a closing tag was found.
                    break;
                }

                if (letter != ' ') {
                    isTag = false;
                }
            }

            // A '<' counts only after some '>' has been seen; it marks the end of the candidate
            // text.
            if (letter == '<') {
                if (firstCharIndex > -1) {
                    // Each later '<' moves lastCharIndex, so the '<' of the first closing tag is
                    // the one kept.
                    lastCharIndex = i;
                    isTag = true;
                }
            } else if (letter == '>') {
                // A later '>' replaces the start, so nested opening tags are skipped, as in the
                // "<td><b>" example.
                firstCharIndex = i;
            }
        }

        String myText;
        try {
            // When stopped at a closing tag, the result is the text between the last '>' and that
            // '<', so "<td><b>Texto</b></td>" gives "Texto". Otherwise everything after the last
            // '>' is returned, or the whole string if there is no '>'.
            if (i < textIndex) {
                myText = myHtmlText.substring(firstCharIndex + 1, lastCharIndex);
            } else {
                // For example "<td>Texto" has no closing tag and gives "Texto".
                myText = myHtmlText.substring(firstCharIndex + 1);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

            try {
                throw new ExtractionException((byte)0, myHtmlText);
            } catch (ExtractionException extractionException) {
                Logger.logError(extractionException);
                return "";
            }
        }

        return myText;
    }
}
