/*
 * Rewrites Arabic text into contextual display characters. prepareArabic first hands certain
 * two-character pairs to convertRelatedChars to become single ligature characters. It then looks
 * at the neighbours of each Arabic or ligature character, skipping the conjunction range, and
 * picks one of the four form constants. convertToDisplayForm maps the character to that form
 * through five parallel tables. Other characters pass through unchanged, and since the tables are
 * static final strings the methods share no mutable state.
 */
package com.galravo.backup.utils.bidi;

import com.galravo.backup.utils.Utils;

public class ArabicUtils {

    /**
     * Form selectors passed as the type argument of convertToDisplayForm; any other value leaves
     * the character unchanged.
     */
    public  static final int START_FORM  =0;
    public  static final int MIDDLE_FORM =1;
    public  static final int END_FORM    =2;
    public  static final int NORMAL_FORM =3;

    
    
    /**
     * Lookup key: a character's position here selects the same position in each of the four form
     * tables below, so all five strings must keep the same length (41) and the same order.
     */
    public static final String strChrs =
            "\u0621\u0622\u0623\u0624\u0625\u0626\u0627\u0628\u0629\u062a\u062b" +
            "\u062c\u062d\u062e\u062f\u0630\u0631\u0632\u0633\u0634\u0635\u0636" +
            "\u0637\u0638\u0639\u063a\u0640\u0641\u0642\u0643\u0644\u0645\u0646" +
            "\u0647\u0648\u0649\u064a" +
            "\ufef5\ufef7\ufef9\ufefb";

    public static final String strNorm =
            "\ufe80\ufe81\ufe83\ufe85\ufe87\ufe89\ufe8d\ufe8f\ufe93\ufe95\ufe99" +
            "\ufe9d\ufea1\ufea5\ufea9\ufeab\ufead\ufeaf\ufeb1\ufeb5\ufeb9\ufebd" +
            "\ufec1\ufec5\ufec9\ufecd\u0640\ufed1\ufed5\ufed9\ufedd\ufee1\ufee5" +
            "\ufee9\ufeed\ufeef\ufef1\ufef5\ufef7\ufef9\ufefb";


    public static final String strEnd =
            "\ufe80\ufe82\ufe84\ufe86\ufe88\ufe8a\ufe8e\ufe90\ufe94\ufe96\ufe9a" +
            "\ufe9e\ufea2\ufea6\ufeaa\ufeac\ufeae\ufeb0\ufeb2\ufeb6\ufeba\ufebe" +
            "\ufec2\ufec6\ufeca\ufece\u0640\ufed2\ufed6\ufeda\ufede\ufee2\ufee6" +
            "\ufeea\ufeee\ufef0\ufef2\ufef6\ufef8\ufefa\ufefc";



    public static final String strMid =
         "\ufe80\ufe82\ufe84\ufe86\ufe88\ufe8c\ufe8e\ufe92\ufe93\ufe98\ufe9c" +
         "\ufea0\ufea4\ufea8\ufeaa\ufeac\ufeae\ufeb0\ufeb4\ufeb8\ufebc\ufec0" +
         "\ufec4\ufec8\ufecc\ufed0\u0640\ufed4\ufed8\ufedc\ufee0\ufee4\ufee8" +
         "\ufeec\ufeee\ufef0\ufef4\ufef6\ufef8\ufefa\ufefc";


    public static final String strStart =
            "\ufe80\ufe81\ufe83\ufe85\ufe87\ufe8b\ufe8d\ufe91\ufe93\ufe97\ufe9b" +
            "\ufe9f\ufea3\ufea7\ufea9\ufeab\ufead\ufeaf\ufeb3\ufeb7\ufebb\ufebf" +
            "\ufec3\ufec7\ufecb\ufecf\u0640\ufed3\ufed7\ufedb\ufedf\ufee3\ufee7" +
            "\ufeeb\ufeed\ufeef\ufef3\ufef5\ufef7\ufef9\ufefb";

    /**
     *  Check if symbol can connect to the following symbol
     */
    public static boolean hasNextConnection(char ch) {
        // Any character not in this list, non-Arabic ones included, counts as able to connect,
        // since only a miss returns true.
        final String notConn = "\u0648\u0624\u0629\u0632\u0631\u0630\u0621\u062f\u0627\u0625\u0623\u0622\ufef5\ufef7\ufef9\ufefb";
        return notConn.indexOf(ch) <=-1;
    }

    public static char convertToDisplayForm(char ch,int type) {
        // A pos of -1 means the character has no table entry, and it is returned as given.
        final int pos = strChrs.indexOf(ch);
        if (pos > -1){
            switch (type){
                case START_FORM :{
                    ch = strStart.charAt(pos);
                    break;
                }
                case MIDDLE_FORM : {
                    ch = strMid.charAt(pos);
                    break;
                }
                case END_FORM : {
                    ch = strEnd.charAt(pos);
                    break;
                }
                case NORMAL_FORM : {
                    ch = strNorm.charAt(pos);
                    break;
                }
            }
        }
        return ch;
    }

    public static String convertRelatedChars(String text) {
        // Each pair goes to Utils.replace with one ligature character; these four are the ones
        // isConnectedSymbol accepts and the last four entries of every table.
        text = Utils.replace(text,"\u0622\u0644",'\ufef5'); //Al_alef_madda
        text = Utils.replace(text,"\u0623\u0644",'\ufef7'); //Al_alef_hamza_above
        text = Utils.replace(text,"\u0625\u0644",'\ufef9'); //Al_alef_hamza_down
        text = Utils.replace(text,"\u0627\u0644",'\ufefb'); //Al_alef
        return text;
    }

    public static boolean isConjectionSymbol(char ch) {
        // Inclusive range of 11 code points; prepareArabic skips these when looking for
        // neighbours.
        return  ch >=0x064b && ch <=0x0655;
    }

    public static boolean isConnectedSymbol(char ch) {
        return  ("\ufef5\ufef7\ufef9\ufefb").indexOf(ch)>-1;
    }

    public static boolean isArabic(final String text) {
       // Null or empty text yields false; otherwise the result is true as soon as one character
       // passes Utils.isArabicChar.
       if (text != null) {
           for (int i = 0; i < text.length(); i++) {
               if (Utils.isArabicChar(text.charAt(i))) return true;
           }
       }
       return false;
    }

    public static String prepareArabic(String text){
        text = convertRelatedChars(text);
        String res = "";
        for (int i=0;i<text.length();++i) {
            boolean prev = false;
            boolean next = false;
            boolean nextConn = false;
            // Ligatures are accepted here besides isArabicChar, since convertRelatedChars has
            // already replaced those pairs.
            if (Utils.isArabicChar(text.charAt(i)) || isConnectedSymbol(text.charAt(i))) {
                // Scans forward past conjunction symbols; next is set only if the first other
                // character is Arabic, and unlike the backward scan, ligatures do not count here.
                for (int j=i;j<text.length()-1;){// check next char
                     ++j;
                     if (Utils.isArabicChar(text.charAt(j))){next = true; break;}
                     if (isConjectionSymbol(text.charAt(j))) continue;
                     break;
                }
                for (int j=i;j>0;){// check prev char
                     --j;
                     if ( Utils.isArabicChar(text.charAt(j)) ||
                          isConnectedSymbol(text.charAt(j)) )
                     {prev = true; break;}
                     if (isConjectionSymbol(text.charAt(j))) continue;
                     break;
                }

                // nextConn is decided by the following non-conjunction character, not the current
                // one, and is true for anything outside hasNextConnection's list.
                for (int j=i;j<text.length()-1;){// check allow symbol to connect next s
                     ++j;
                     if (isConjectionSymbol(text.charAt(j))) continue;
                     if (hasNextConnection(text.charAt(j))){nextConn = true; break;}
                     break;
                }

                // Worked case for three plain Arabic letters, none in the no-connect list: index 0
                // has next only, with nextConn, giving END_FORM; index 1 has both, giving
                // MIDDLE_FORM; index 2 has prev only, giving START_FORM. With neither neighbour
                // the form stays NORMAL_FORM.
                int mode = NORMAL_FORM;
                if (next || prev){
                    if (next && !prev){
                        if (nextConn)mode = END_FORM;
                    } else if (next==false && prev) {
                        mode = START_FORM;
                    } else if (next && prev) {
                        // When the following character is in the no-connect list, START_FORM
                        // replaces MIDDLE_FORM here, while the next-only case stays NORMAL_FORM.
                        if (nextConn) mode = MIDDLE_FORM;
                        else mode = START_FORM;
                    }
                }
                res+=convertToDisplayForm(text.charAt(i),mode);
            }else{
                // Characters that are neither Arabic by Utils.isArabicChar nor ligatures are
                // copied as they are.
                res+=text.charAt(i);
            }
        }
        return res;
    }
}
