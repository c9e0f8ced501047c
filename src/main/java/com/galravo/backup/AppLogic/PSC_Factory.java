/*
 * Maps device identification strings to configuration classes and creates a new configuration
 * object for a device. A static table, filled once when the class loads, ties tokens such as model
 * or brand names to classes. put and get upper-case their keys, so lookups ignore case.
 * getConfiguration tries the "__"-joined identifier, then shorter and shorter prefixes of it, then
 * single segments, and instantiates the first class found through its no-argument constructor. If
 * nothing matches, it falls back to the default configuration.
 */
package com.galravo.backup.AppLogic;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.AppData.DbManagment;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class PSC_Factory {

	/**
	 * Both default tokens are already upper case, so put stores them unchanged and the direct
	 * configMap lookup for the identity token still matches.
	 */
	public static final String DEFAULT_CONFIG_TOKEN = "DEFAULT_CONFIG";
	public static final String IDEN_DEFAULT_CONFIG_TOKEN = "IDEN_DEFAULT_CONFIG";
    /**
     * getConfiguration both cuts the identifier at the last occurrence of this separator and
     * splits on it.
     */
    public static final String CLASS_DELIMITER = "__";

	/**
	 * Keys are stored upper-cased by put, and a later put with the same key replaces the earlier
	 * class. Static initializers run in textual order, so this field must stay above the static
	 * block; otherwise put would hit a null map.
	 */
	private static HashMap<String,Class> configMap = new HashMap(); 

	static {
		// The null-key branch of getConfiguration chooses between these two entries, and any
		// identifier that matches nothing gets the DEFAULT_CONFIG class.
		put(DEFAULT_CONFIG_TOKEN, DefConfig.class);
		put(IDEN_DEFAULT_CONFIG_TOKEN, IdenDefConfig.class);

		put("SAMSUNG", Samsung_GT.class);
		put("GALAXY", Samsung_Galaxy.class);
		
		// Phones
		put("GT-I9000", Samsung_GT_I9000.class);
		put("GT-N7000", Samsung_GT_N7000.class);
		put("GT-I9000T", Samsung_GT_I9000.class);
		put("GT-I9100", Samsung_GT_I9100.class);
		put("GT-I9100T", Samsung_GT_I9100.class);
		put("GT-S5360T", Samsung_GT_S5570.class);
		put("GT-S5570B", Samsung_GT_S5570.class);
		put("GT-S5570", Samsung_GT_S5570.class);
		put("GT-S5570I", Samsung_GT_S5570.class);
		put("GT-B7510B", Samsung_GT_B7510.class);
		put("GT-S5660", Samsung_GT_S5660.class);
		put("GT-I8150T", Samsung_GT_I8150T.class);
		put("GT-I8150", Samsung_GT_I8150T.class);
		put("GT-I9300", Samsung_GT_I9300.class);
		put("GT-I8190N", Samsung_GT_I9300.class);
		put("GT-I8190", Samsung_GT_I9300.class);
		put("GT-I9070", Samsung_GT_I9070.class);
		put("GT-P7500", Samsung_GT_P7500.class);
		put("GT-N7100", Samsung_GT_N7300.class);
		put("GT-I9500", Samsung_GT_I9500.class);
		put("SAMSUNG-SGH-I337", Samsung_GT_I9500.class);
		put("GT-I9295", Samsung_GT_I9500.class);
		put("SM-G900F", Samsung_SM_G900F.class);
		put("SM-G900H", Samsung_SM_G900F.class);
		put("SM-N900", Samsung_GT_N7300.class);
		put("SM-N910F", Samsung_SM_N910F.class);
		put("SM-N7505", Samsung_SM_G900F.class);
		put("SM-G7105", Samsung_GT_I9300.class);
		put("SM-G313F", Samsung_SM_313F.class);
		put("SM-G130M", Samsung_GT_I9300.class);
		put("SM-E500F", Samsung_SM_E500.class);
		put("SM-A300F", Samsung_SM_E500.class);
		put("SM-J100FN", Samsung_GT_I9300.class);
		put("SM-E700F", Samsung_GT_I9300.class);
		put("SM-G920F", Samsung_SM_G920.class);
		put("SM-J500F", Samsung_SM_E500.class);
		put("SM-J700F", Samsung_SM_E500.class);
		put("SM-A510F", Samsung_SM_A510.class);
		put("SM-J120F", Samsung_SM_A510.class);
		put("SM-G930F", Samsung_SM_G930.class);
		put("SM-G935F", Samsung_SM_G930.class);
		put("SM-G950F", Samsung_SM_G930.class);
		put("SM-N960F", Samsung_SM_G930.class);
		put("SM-G970F", Samsung_SM_G930.class);
		put("SM-J710F", Samsung_SM_J710F.class);
		put("SM-J510F", Samsung_SM_J710F.class);
		put("SM-A520F", Samsung_SM_A520F.class);
		put("SM-N920C", Samsung_SM_G920.class);
		put("SM-G955F", Samsung_SM_J710F.class);
		put("SM-N950F", Samsung_SM_J710F.class);

		
		put("GT-I9515", Samsung_GT_I9500.class);
		put("GT-S7580L", Samsung_GT_I9300.class);
		put("GT-I7105", Samsung_GT_I9300.class);

		
		// htc
		put("O2_DE",HTC.class);
		put("HTC_ISR",HTC_ISR.class);

		// Spaces are not delimiters, so multi-word names like these match only as a whole segment
		// or prefix, stored upper-cased as e.g. "HTC ONE V".
		put("HTC One V",HTC_One.class);
		put("HTC One X",HTC_One.class);
		put("HTC One S",HTC_One.class);
		put("HTC LEGEND",HTC_Legend.class);

		put("HTC ONE", HTC_One_New.class);
		put("HTC Desire 610", HTC_Desire_610.class);
		put("HTC Desire 816", HTC_Desire_610.class);
		put("HTC Desire 820", HTC_Desire_610.class);
		put("HTC Desire EYE", HTC_Desire_610.class);
		
		put("HTC 10",HTC10.class);
		put("HTC Desire 530", HTC10.class);
		put("HTC Desire 10 lifestyle", HTC10.class);


		// sony ericsson
		put("X10I",Sony_Ericsson_X10i.class);
		put("E15A",Sony_Ericsson_X8.class);
		put("R800A",Sony_Ericsson_R800.class);
		put("ST21A",Sony_Ericsson_ST21.class);
		put("SEMC",Sony_Ericsson.class);
		
		
		// sony
		put("SONY",Sony.class);
		put("ST27I",Sony.class);
		put("C1504",Sony_Xperia_E.class);
		put("C6603",Sony_Xperia_Z.class);
		put("LT26I",Sony_Xperia_S.class);
		put("C1904",Sony_Xperia_Z.class);
		put("C6902",Sony_Xperia_C6902.class);
		put("D5303",Sony_D5303.class);
		put("D5803", Sony_D2004.class);
		put("D2004",Sony_D2004.class);
		put("D2303",Sony_D2004.class);
		put("D2306",Sony_D2004.class);
		put("E2303",Sony_D2004.class);
		put("E2306",Sony_D2004.class);
		put("E6653",Sony_D2004.class);
		put("E6853",Sony_D2004.class);

		put("F3311",Sony_F3311.class);
		put("F3111",Sony_F3111.class);
		put("F5121",Sony_F5121.class);
		put("G8141",Sony_G8141.class);
		put("G3311", Sony_F3311.class);
		put("G3121", Sony_G8141.class);
		
		// lg
		put("LGE",LG.class);
		put("LG-P500",LG_P500.class);
		put("LG-P500H",LG_P500.class);
		put("LG-P970H",LG_P970h.class);
		put("LG-P690F",LG_P690f.class);
		put("LG-P705F",LG_P705f.class);
		put("LG-P705",LG_P705.class);
		put("LG-P714",LG_P705.class);
		put("LG-E400F",LG_E400.class);
		put("LG-P768",LG_P768.class);
		put("LG-E975K",LG_E975.class);
		put("LG-E460F",LG_E460f.class);
		put("LG-E425F",LG_E460f.class);
		put("LG-E450F", LG_E460f.class);
		put("LG-D802", LG_D802.class);
		put("LG-D855", LG_D620.class);
		put("LG G3 D855", LG_D620.class);
		put("LG-D958", LG_D958.class);
		put("LG-D683", LG_D683.class);
		put("LG-D620", LG_D620.class);
		put("LG-D722", LG_D620.class);
		put("LG-H955", LG_D620.class);
		put("LG-H440n", LG_D620.class);
		put("LG-H440", LG_D620.class);
		put("LG-H815", LG_D620.class);
		put("LG-H340n", LG_D620.class);
		put("LG-H340", LG_D620.class);
		put("LG-H735", LG_D620.class);
		put("LG-H960", LG_D620.class);
		put("LG-H410", LG_D620.class);
		put("LG-H850", LG_D850.class);
		put("LG-H840", LG_D850.class);
		put("LG-K520", LG_K520.class);
		put("LG-M250", LG_M250.class);
		put("LG-H870", LG_H870.class);
		put("LG-M700", LG_M700.class);
		put("LG-H930", LG_H930.class);
		
		// Gionee
		put("GiONEE", GiOnee.class);
		put("Gini", GiOnee.class);
		put("BBL7505", GiOnee.class);
		put("S4_PRO", Gini_S4_Pro.class);
		put("N7", Gini_S4_Pro.class);
		put("N8", Gini_N8.class);

			// motorola
		put("MOTOROLA-XT502",Motorola_XT502.class);
		put("I1X", Motorola_i1X.class);
		put("MOTOROLA_I1", IdenDefConfig.class);
		put("MOTO",Motorola.class);
		put("MOTO_HEBR",Motorola_heb.class);
		put("XT910",Motorola_XT910.class);
		put("MB860",Motorola_MB860.class);
		put("MotoA953",Motorola_MA953.class);
		put("MB525",Motorola_MB252.class);
		put("XT1072",MotorolaNew.class);
		put("XT1562",MotorolaNew.class);

		// huawei
		put("HUAWEI",Huawei.class);

		// --Y300--
		put("Pelephone-Y530-U00",Huawei_Y300.class);
		put("HUAWEI Y300-0151",Huawei_Y300.class);
		// --G510--
		put("HUAWEI G510-0251",Huawei_G510.class);
		put("G630-U251",Huawei_G630.class);
		// --P6 U06--
		put("HUAWEI P6-U06",Huawei_P6_U06.class);
		// --P7--
		put("HUAWEI P7-L10",Huawei_P7_L10.class);
		// --G6--
		put("HUAWEI G6-L22",Huawei_G510.class);

		put("HUAWEI MT7-L09", Huawei_P7_L10.class);
		put("HUAWEI GRA-L09", Huawei_P7_L10.class);
		put("HUAWEI CRR-L09", Huawei_P7_L10.class);
		put("EVA-L09", Huawei_P7_L10.class);
		put("ALE-L02", Huawei_P7_L10.class);
		put("CAM-L21", Huawei_CAM_L21.class);
		put("VTR-L29",Huawei_VTR_L29.class );
		put("WAS-LX1",Huawei_VTR_L29.class );
		put("VKY-L29",Huawei_VTR_L29.class );
		put("ELE-L29", Huawei_ELE_L29.class);
		
		// --Alcatel--
		put("TCT",Alcatel.class);	
		put("ALCATEL_ONE_TOUCH_918M",Alcatel_918M.class);	
		put("ALCATEL_ONE_TOUCH_996",Alcatel_996.class);
		put("ORANGE_INFINITY_996",Alcatel_996.class);
		put("ALCATEL ONE TOUCH 6033M",Alcatel_IdolUltra.class);
		
		put("6050Y",Alcatel_Idol2S.class);	
		put("ONE TOUCH 6012A",Alcatel_IdolMini.class);	
		put("ALCATEL ONE TOUCH 6040X",Alcatel_6040X.class);	
		put("Infinity POP",Alcatel_InfinityPOP.class);	
		put("orange infinity 8008X",Alcatel_InfinityPOP.class);	
		put("cp200_orange",Alcatel_CP200.class);
		put("5065X",Alcatel_5065X.class);

        // --Google--
        put("GOOGLE",Google.class);
        put("Nexus 7", ASUS_Nexus7.class);
        put("Nexus 4", LG_Nexus4.class);
		put("Nexus 5", LG_Nexus5.class);

		// --Other--
		put("LifeWatch V", Qcom_LifeWatchV.class);
		
		// --ZTE--
		put("BLADE III_IL", ZTE_BladeIII.class);
		put("Kis T3", ZTE_KisT3.class);
		put("Baker", ZTE_Baker.class);
		put("Blade Vec 4G", ZTE_Blade_Vec.class);
		put("ZTE Blade Vec 4G", ZTE_Blade_Vec.class);
		put("Blade S6", ZTE_Blade_S6.class);
		put("ZTE B2016", ZTE_B2016.class);

		put("HTC One_M8", HTC_ONE_M8.class);
        put("HTC One M9", HTC_ONE_M8.class);

		put("ALCATEL ONE TOUCH 5036A",Alcatel_OneTouchPop.class);	
		put("S40",Cat_S40.class);	
		
		// Xiaomi
		put("Xiaomi", Xiaomi.class);
		
		// Nokia
		put("Nokia", Nokia.class);
	}
	
	/**
	 * Returns the class previously stored under the upper-cased key, or null if there was none. A
	 * null key throws NullPointerException from toUpperCase.
	 */
	public static Class put(String key, Class newValue) {
		return configMap.put(key.toUpperCase(), newValue);
	}
	
	public static Class get(String key) {
		// Null-safe, unlike put. Upper-casing makes "gt-i9000" find the GT-I9000 entry.
		return (key == null) ? null : configMap.get(key.toUpperCase());
	}

	public static void putAll(Map<? extends String, ? extends Class> map){
		// Entries are copied with their keys exactly as given, without the upper-casing that put
		// applies, so get can find only those whose keys are already upper case.
		configMap.putAll(map);
	}
	
	/**
	 * Whatever newInstance throws propagates, as does a ClassCastException when a mapped class is
	 * not an IConfig.
	 */
	public static IConfig getConfiguration(String key) throws Exception{
		BackupLog.log(Level.INFO, PSC_Factory.class, "getConfiguration", "Searching for platform token: "+key);

		if(key == null) {
		    // A null key skips the token search entirely; DbManagment.isIden picks which default
		    // class is used.
		    if(DbManagment.isIden) {
                return (IConfig) configMap.get(IDEN_DEFAULT_CONFIG_TOKEN).newInstance();
            } else {
		    	return (IConfig) get(DEFAULT_CONFIG_TOKEN).newInstance();
			}
        }
		Class configClass = null;
		String temp = key.toUpperCase();
		String original = temp;
		int index;
		// Strip trailing "__" segments until a matching token is found
		while(configClass == null && temp.length() > 0) {
			configClass = get(temp);
			index = temp.lastIndexOf(CLASS_DELIMITER);
			temp = temp.substring(0,(index != -1) ? index : 0);
		}
		// Otherwise try each single segment, starting from the last one
		if (configClass == null) {
			// Trace for "7__SEMC__X10i": the prefixes 7__SEMC__X10I, 7__SEMC and 7 all miss. The
			// segments are then [7, SEMC, X10I], and X10I matches Sony_Ericsson_X10i before SEMC
			// is tried, so the model outranks the manufacturer.
			String[] keys =  original.split(CLASS_DELIMITER);
			int i = keys.length - 1;
			while((configClass == null) && (i>=0)) {
				configClass = PSC_Factory.get(keys[i]); 
				i--;
			}
		} 
		// An empty identifier also lands here, because its single empty segment has no entry.
		return (IConfig) ((configClass == null) ? get(DEFAULT_CONFIG_TOKEN) : configClass).newInstance();
	}
	
	/**
	 * When all three arguments are null, the joined identifier is "" rather than null. It
	 * therefore resolves to the DEFAULT_CONFIG class, and the isIden branch is never reached from
	 * this overload.
	 */
	public static IConfig getConfiguration(String hardware, String manufacturer, String model) throws Exception {
		// Joins the parts with "__", trimming each. A delimiter goes in front of a part only when
		// a part before it is non-null, so ("7", "SEMC", " X10i ") gives "7__SEMC__X10i" and
		// ("7", null, "X10i") gives "7__X10i".
		return getConfiguration(
				((hardware == null)?"":hardware.trim()) +
				((manufacturer == null)?"":((hardware == null)?"":PSC_Factory.CLASS_DELIMITER)+manufacturer.trim()) +
				((model == null)?"":((manufacturer == null && hardware == null)?"":PSC_Factory.CLASS_DELIMITER)+model.trim()));
	}

	/**
	 * Resolves a few sample identifiers and calls two account-description methods. Any exception
	 * is printed rather than rethrown.
	 */
	public static void main(String[] args) {
		IConfig pscConfig;
		try {
			
			pscConfig = getConfiguration("7__SEMC__X10i");
			
			pscConfig = getConfiguration(DEFAULT_CONFIG_TOKEN);
			// "8__gt-i9000" misses as a whole and as "8", then matches its GT-I9000 segment.
			pscConfig = getConfiguration("8__gt-i9000");
			pscConfig.getAccountDescription(IConfig.AccountDescriptionType.PHONE);
			pscConfig.getAccountDescription("vnd.sec.contact.phone","vnd.sec.contact.phone");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
