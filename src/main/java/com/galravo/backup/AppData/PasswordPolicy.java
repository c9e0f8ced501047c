/*
 * Checks a candidate password against limits read from one password_policy XML element.
 * parseFromXml builds the policy from the attributes min, max, type and check_sequence, and takes
 * the element's text as a regular expression. verifyPassword then runs the checks in a fixed order
 * and reports the first one that fails. Every check trims the input first and treats null as
 * empty. Length is checked first, then runs of three consecutive character codes, then runs of
 * three neighbouring keys in a keyboard order table. Last come the expression and the required
 * character classes, but only when an expression is present.
 */
package com.galravo.backup.AppData;

import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PasswordPolicy implements Serializable {

    public enum SequenceRestrictionType {
        ALPHABETIC(0x0002), ALPHABETIC_REVERSE(0x0004), NUMERIC(0x0008), NUMERIC_REVERSE(0x0010), QWERTY(0x0020), QWERTY_REVERSE(0x0040);

        //should contains "bitwise" values
        public final int bitwise;

        private SequenceRestrictionType(int bitWise) {
            this.bitwise = bitWise;
        }

        /**
         * Returns every type whose bit is fully set in id, in declaration order: for 0x000A
         * (0x0008 | 0x0002) that is ALPHABETIC then NUMERIC, and for 0 an empty array.
         */
        public static SequenceRestrictionType[] getTypes(int id) {
            Vector<SequenceRestrictionType> result = new Vector<SequenceRestrictionType>();
            for (SequenceRestrictionType type : values())
                if ((type.bitwise & id) == type.bitwise)
                    result.add(type);
            return result.toArray(new SequenceRestrictionType[result.size()]);
        }
    }

    public enum PasswordRestrictionType {
        UNDEF(0x0000, ".*"),
        NUMBERS_MUST(0x0001, "^.*\\d.*$"),
        LOW_CASE_MUST(0x0002, "^.*[a-z].*$"),
        UPPER_CASE_MUST(0x0004, "^.*[A-Z].*$"),
        SPECIAL_CHARS_MUST(0x0008, "^.*[\\*$\\-+\\?_&=!%{}\\/].*$");

        final public int id;
        final public String regExp;

        private PasswordRestrictionType(int id, String regExp) {
            this.id = id;
            this.regExp = regExp;
        }

        //in case when neither of defined => password is not required to have any particular symbols
        public static PasswordRestrictionType[] getByIDs(int combinedID) {
            // Zero or negative yields only UNDEF. Otherwise every set non-UNDEF bit is collected,
            // so 5 gives NUMBERS_MUST and UPPER_CASE_MUST, while a positive value with none of the
            // four bits, such as 16, gives an empty array rather than UNDEF.
            if (combinedID <= 0)
                return new PasswordRestrictionType[]{UNDEF};

            Vector<PasswordRestrictionType> result = new Vector<PasswordRestrictionType>();
            for (PasswordRestrictionType value : PasswordRestrictionType.values())
                if (value != UNDEF && (combinedID & value.id) == value.id)
                    result.add(value);
            return result.toArray(new PasswordRestrictionType[result.size()]);
        }
    }

    public enum VerificationResult {

        VERIFIED,
        FAILED_LENGTH,
        FAILED_REGEXP_OR_TYPES,
        FAILED_ABC_SEQUENCE,
        FAILED_QWERTY_SEQUENCE
    }

    public static final String XmlTag = "password_policy";

    /**
     * Keyboard order table read by verifyMapSequence: a key code's successor and predecessor are
     * the entries just after and before it. The 26 entries at indices 3 to 28 sit between -1
     * padding at 0 to 2 and at 29. Looking one step either side of any entry therefore stays
     * inside the array, and -1 never equals a key code in the KEYCODE_A to KEYCODE_Z range.
     */
    private static final int[] QWERTY_SEQUENCE = {
            -1, -1, -1,             //0
            45, 51, 33,             //3
            46, 48, 53,             //6
            49, 37, 43,             //9
            44, 29, 47,            //12
            32, 34, 35,            //15
            36, 38, 39,            //18
            40, 54, 52,            //21
            31, 50, 30,            //24
            42, 41,                //27

            //next indexes are not used for verification, in reason of absence in sequence start or ending
            -1                   //29
    };

    /**
     * -1 leaves the bound unchecked; parseFromXml overwrites it only when the min or max attribute
     * is present.
     */
    private int minimalLength = -1;
    private int maximalLength = -1;

    /**
     * Stays null when the type attribute is absent, and then verifyPasswordTypes returns false
     * whenever a regular expression is set.
     */
    private PasswordRestrictionType mType[/*password must have one of this types*/] = null;

    /**
     * Tested with masks of SequenceRestrictionType.bitwise; 0 turns off all four character checks
     * and both keyboard sequence checks.
     */
    private int mSequenceRestrictions = 0; //SequenceRestrictionType bitwise holder

    /**
     * Empty means verifyPassword skips both the expression check and the character class check.
     */
    private String mRegExp = "";

    private PasswordPolicy() {
    }

    /**
     * Stops at the first failing check, so a password that is both too short and sequential
     * reports FAILED_LENGTH. The expression check and the class check share one result,
     * FAILED_REGEXP_OR_TYPES.
     */
    public VerificationResult verifyPassword(String plainPassword) {

        if (!verifyLength(plainPassword))
            return VerificationResult.FAILED_LENGTH;

        if (!verifyUnicodeSequence(plainPassword))//at least three chars
            return VerificationResult.FAILED_ABC_SEQUENCE;

        if (!verifyMapSequence(plainPassword))//at least three chars
            return VerificationResult.FAILED_QWERTY_SEQUENCE;

        // The class requirements from mType are enforced only inside this branch, so with an empty
        // mRegExp the type attribute has no effect.
        if (!TextUtils.isEmpty(mRegExp)) {

            if (!verifyRegexp(plainPassword))
                return VerificationResult.FAILED_REGEXP_OR_TYPES;

            if (!verifyPasswordTypes(plainPassword))//using RegExp for verification
                return VerificationResult.FAILED_REGEXP_OR_TYPES;

        }

        return VerificationResult.VERIFIED;
    }

    public int getMinimalLength() {
        return minimalLength;
    }

    public int getMaximalLength() {
        return maximalLength;
    }

    public PasswordRestrictionType[] getType() {
        return mType;
    }

    public SequenceRestrictionType[] getSequenceRestrictions() {
        return SequenceRestrictionType.getTypes(mSequenceRestrictions);
    }

    public String getRegExp() {
        return mRegExp;
    }

    /**
     * The parser must already sit on the policy's start tag, whose name is compared ignoring case.
     * Unknown attributes are ignored, and a non-numeric min, max, type or check_sequence value
     * throws NumberFormatException out of this method.
     */
    public static PasswordPolicy parseFromXml(XmlPullParser xpp) throws XmlPullParserException {

        if (!xpp.getName().equalsIgnoreCase(XmlTag))
            throw new XmlPullParserException("Password policy tag is incorrect [" + xpp.getName() + "]");

        PasswordPolicy result = new PasswordPolicy();

        for (int i = 0; i < xpp.getAttributeCount(); i++) {

            if ("min".equals(xpp.getAttributeName(i)))
                result.minimalLength = Integer.parseInt(xpp.getAttributeValue(i));

            else if ("max".equals(xpp.getAttributeName(i)))
                result.maximalLength = Integer.parseInt(xpp.getAttributeValue(i));

            else if ("type".equals(xpp.getAttributeName(i)))
                result.mType = PasswordRestrictionType.getByIDs(Integer.parseInt(xpp.getAttributeValue(i)));

            else if ("check_sequence".equals(xpp.getAttributeName(i)))
                result.mSequenceRestrictions = Integer.parseInt(xpp.getAttributeValue(i));
        }

        try {
            // nextText reads the element's text and leaves the parser on its end tag. If reading
            // fails with IOException, the warning is logged and mRegExp stays empty, which turns
            // off the expression and class checks.
            result.mRegExp = xpp.nextText();
        } catch (IOException e) {
            BackupLog.log(Level.WARNING, "Unable to parse regExp from password policy");
        }

        return result;
    }

    /**
     * Every check calls this, so surrounding blanks never count towards length or sequences, and
     * null behaves like an empty password.
     */
    private String prepareInput(String input) {
        if (input == null)
            input = "";
        return input.trim();
    }

    private boolean verifyRegexp(String plainPassword) {

        plainPassword = prepareInput(plainPassword);

        // String.matches needs the whole trimmed password to match, as if the expression were
        // wrapped in ^ and $.
        return plainPassword.matches(mRegExp);
    }

    /**
     * Builds one pattern with a lookahead per required class. Each lookahead succeeds only if its
     * class occurs somewhere, so all listed classes are needed together. For NUMBERS_MUST and
     * UPPER_CASE_MUST the pattern is .*(?=^.*\d.*$)(?=^.*[A-Z].*$).* and the leading .* can match
     * empty, so the ^ anchors hold at the start. With that pattern Pass1 passes and pass1 fails.
     */
    private boolean verifyPasswordTypes(String plainPassword) {
        if (mType == null)
            return false;

        plainPassword = prepareInput(plainPassword);

        StringBuilder regBuilder = new StringBuilder(".*");//any string
        for (PasswordRestrictionType partialRegExp : mType) {
            // UNDEF only occurs alone, coming from a zero or negative type, and means no class is
            // required.
            if (partialRegExp == PasswordRestrictionType.UNDEF)
                return true;

            regBuilder
                    .append("(?=")
                    .append(partialRegExp.regExp)
                    .append(")");
        }
        regBuilder.append(".*");//any ending
        return plainPassword.matches(regBuilder.toString());
    }

    /**
     * Both bounds are inclusive and measured on the trimmed text: with min 6 and max 12, " abc "
     * trims to 3 characters and fails, while "abcdef" passes.
     */
    private boolean verifyLength(String plainPassword) {
        plainPassword = prepareInput(plainPassword);

        if (minimalLength < 0 && maximalLength < 0)
            return true;

        else if (minimalLength >= 0 && plainPassword.length() < minimalLength)
            return false;

        return !(maximalLength >= 0 && plainPassword.length() > maximalLength);
    }

    //at least three chars will be checked within (1-2-3), (2-3-4) combinations
    private boolean verifyUnicodeSequence(String plainPassword) {
        //trim first and last blank symbols
        plainPassword = prepareInput(plainPassword);

        // Slides a window of three chars over the trimmed password, and the first window where an
        // enabled direction sees two steps of exactly one code fails the whole password. With
        // NUMERIC set, "ab123" fails on the window 123. With ALPHABETIC_REVERSE set, "zcba" fails
        // on cba.
        char[] chars = plainPassword.toCharArray();

        for (int i = 2; i < chars.length; i++) {

            if (!verifyNumeric(true, chars[i - 2], chars[i - 1], chars[i]))
                return false;

            if (!verifyNumeric(false, chars[i - 2], chars[i - 1], chars[i]))
                return false;

            if (!verifyAlphabetic(true, chars[i - 2], chars[i - 1], chars[i]))
                return false;

            if (!verifyAlphabetic(false, chars[i - 2], chars[i - 1], chars[i]))
                return false;
        }

        return true;
    }

    /**
     * Returns true when the bit for this direction is clear. Only ch1 must be a digit; the other
     * two just need consecutive codes, so "9:;" also counts as an ascending run.
     */
    private boolean verifyNumeric(boolean isAscending, char ch1, char ch2, char ch3) {

        if (isAscending && ((SequenceRestrictionType.NUMERIC.bitwise & mSequenceRestrictions) != SequenceRestrictionType.NUMERIC.bitwise))
            return true;//no matter for numeric reverse

        if (!isAscending && ((SequenceRestrictionType.NUMERIC_REVERSE.bitwise & mSequenceRestrictions) != SequenceRestrictionType.NUMERIC_REVERSE.bitwise))
            return true;//no matter for numeric

        if (ch1 >= '0' && ch1 <= '9')
            return verifyChars(isAscending, ch1, ch2, ch3);

        return true;
    }

    /**
     * Any first char that is not a digit counts here. When the bit is set, this catches letter
     * runs and also other consecutive codes, such as abc, XYZ or +,-.
     */
    private boolean verifyAlphabetic(boolean isAscending, char ch1, char ch2, char ch3) {

        if (isAscending && ((SequenceRestrictionType.ALPHABETIC.bitwise & mSequenceRestrictions) != SequenceRestrictionType.ALPHABETIC.bitwise))
            return true;//no matter for alphabetic reverse

        if (!isAscending && ((SequenceRestrictionType.ALPHABETIC_REVERSE.bitwise & mSequenceRestrictions) != SequenceRestrictionType.ALPHABETIC_REVERSE.bitwise))
            return true;//no matter for alphabetic

        if (ch1 >= '0' && ch1 <= '9')
            return true;//a symbols, not an alphabetic

        return verifyChars(isAscending, ch1, ch2, ch3);
    }

    //either turns to +1 or -1 (for reverse)
    private boolean verifyChars(boolean isAscending, char ch1, char ch2, char ch3) {

        // Returns true when the triple is not a run: ascending "abc" gives false because both
        // steps are +1, while "abd" gives true because the second step is +2.
        if (isAscending)
            return ((ch1 + 1 != ch2) // 1>2
                    || (ch2 + 1 != ch3)//2>3
            );
        else//descending
            return ((ch1 - 1 != ch2) // 1>2
                    || (ch2 - 1 != ch3)//2>3
            );
    }

    /**
     * Works on letter keys only, so digits and symbols between letters are dropped first: "q1w2e"
     * is checked as the key sequence q, w, e. Case does not matter, because both cases map to the
     * same key code. A run is three keys where each key is the table successor (QWERTY) or the
     * table predecessor (QWERTY_REVERSE) of the one before.
     */
    private boolean verifyMapSequence(String plainPassword) {
        KeyEvent[] sequence = getFilteredKeyEvents(prepareInput(plainPassword).toCharArray());

        for (int i = 2; i < sequence.length; i++) {//at least three chars verification required
            if ((SequenceRestrictionType.QWERTY.bitwise & mSequenceRestrictions) == SequenceRestrictionType.QWERTY.bitwise)//only then check
                if ((QWERTY_SEQUENCE[getIndexOfKeyCode(sequence[i - 2].getKeyCode()) + 1] == sequence[i - 1].getKeyCode())
                        && (QWERTY_SEQUENCE[getIndexOfKeyCode(sequence[i - 1].getKeyCode()) + 1] == sequence[i].getKeyCode()))
                    return false;

            if ((SequenceRestrictionType.QWERTY_REVERSE.bitwise & mSequenceRestrictions) == SequenceRestrictionType.QWERTY_REVERSE.bitwise)//only then check
                if ((QWERTY_SEQUENCE[getIndexOfKeyCode(sequence[i - 2].getKeyCode()) - 1] == sequence[i - 1].getKeyCode())
                        && (QWERTY_SEQUENCE[getIndexOfKeyCode(sequence[i - 1].getKeyCode()) - 1] == sequence[i].getKeyCode()))
                    return false;
        }

        return true;
    }

    /**
     * Returns the first index holding keyCode, or 1 when the code is not in the table. Index 1
     * makes the successor and predecessor lookups read indices 2 and 0, both -1, so such a key
     * never starts or continues a run.
     */
    private static int getIndexOfKeyCode(int keyCode) {
        for (int i = 0; i < QWERTY_SEQUENCE.length; i++)
            if (QWERTY_SEQUENCE[i] == keyCode)
                return i;

        return 1;//table beginning first two indexes
    }

    /*
    *  the method creates the KeyEvent array including only letter keys (A-Z)
    * */
    private static KeyEvent[] getFilteredKeyEvents(char[] chars) {
        // The virtual keyboard's character map turns each character into the key events that would
        // type it.
        KeyCharacterMap kcm = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        // Only ASCII letters are passed to getEvents.
        KeyEvent events[] = kcm.getEvents(new String(chars).replaceAll("[^A-Za-z]", "").toCharArray());

        Vector<KeyEvent> result = new Vector<KeyEvent>();

        // The range check discards modifier keys, such as the shift that capitals produce.
        for (int i = 0; i < events.length; i++)

            if (events[i].getKeyCode() >= KeyEvent.KEYCODE_A && events[i].getKeyCode() <= KeyEvent.KEYCODE_Z) {

                // Each typed letter yields more than one event with the same key code, such as key
                // down and key up. Dropping a code equal to the previous one keeps one entry per
                // letter and also folds doubled letters, so "aab" becomes a, b.
                if (result.size() == 0 || result.lastElement().getKeyCode() != events[i].getKeyCode())//avoid repeat symbols
                    result.add(events[i]);                                                             //similar to this - aaa abc
            }

        return result.toArray(new KeyEvent[result.size()]);
    }
}
