/*
 * Reads and writes a line-based list of contact, meeting, task and file records. parse splits raw
 * text on LF and feeds each line to parseLine. A header line such as #=Contact starts a new
 * record; any other line is decoded as TAG=value or TAG:attr=value into the current record. The
 * pending record lives in the shared item field and is flushed into items when the next header
 * arrives or parsing ends. toString writes the list back with a random boundary line before each
 * record, and shrinkItemField and expandItemField undo and apply the %-escapes used in record
 * lines.
 */
package com.galravo.backup.utils;

import java.util.Date;
import java.util.Random;
import java.util.Vector;

public class VItemParser {
	public static final String contactItem = "#=Contact";
	public static final String meetingItem = "#=Meeting";
	public static final String todoItem 	= "#=Task";
    public static final String fileItem     = "#=File";

	public static final int FLG_DEFAULT = 1;
	public static final int FLG_DB_ONLY = 2;

	/**
	 * Record under construction during parsing; parseLine adds field lines to it, and it enters
	 * items only when a later header or the end of parse pushes it there.
	 */
	private TVItem item;
	protected Vector items = null;

	/**
	 * Prefix of the separator lines toString writes; when read back, those lines contain no '=' so
	 * parseLine skips them.
	 */
	public static final String boundaryName = "--VItmLst_";

        public VItemParser(){
            items = new Vector();
        }

	/**
	 * constructor, parse string into values in the fields
	 */
    public VItemParser(String rawData) throws IllegalArgumentException {
        this();
        parse(rawData);
    }

	/**
	 * Each LF-terminated line is handled in its own try, so a bad field line (for example a
	 * non-numeric $A) drops the record being built, and later field lines are ignored until the
	 * next header. The trailing segment without an LF is parsed outside that try, so its failure
	 * aborts the whole parse through the outer catch. CRLF input works because parseLine trims the
	 * leftover CR.
	 */
	private void parse(String rawData) throws IllegalArgumentException {
		try {
			item = null;
			items = new Vector();

			String vLine;
			int lineStart = 0;

			int index = 0;
			while (rawData.indexOf("\n", lineStart) != -1) {
				try {
					index = rawData.indexOf("\n", lineStart);
					vLine = rawData.substring(lineStart, index);
					parseLine(vLine);
				} catch (Exception e) {
					item = null;
				}
				lineStart = index + 1;
			}
			if (lineStart < rawData.length()) {
				vLine = rawData.substring(lineStart);
				parseLine(vLine);
			}

			// Flush the last record, which no following header pushed.
			if (item != null) {
				items.addElement(item);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("parse(): " + e);
		}
		item = null;
	}

	/**
	 * Called directly, it leaves the last record in item rather than in items until another header
	 * line arrives. Escapes are decoded before the '=' split, so the whole line is unescaped at
	 * once.
	 */
	public void parseLine(String vLine) {
		vLine = shrinkItemField(vLine.trim());

		if (contactItem.equals(vLine)) { //check contact
			if (item != null) {
				items.addElement(item);
			}
			item = new TPimItem(contactItem);
            item.itemType = vLine;

		} else if (meetingItem.equals(vLine)) { //check meeting
			if (item != null) {
				items.addElement(item);
			}
			item = new TPimItem(meetingItem);
            item.itemType = vLine;

		} else if (todoItem.equals(vLine)) { //check todo
			if (item != null) {
				items.addElement(item);
			}
			item = new TPimItem(todoItem);
            item.itemType = vLine;

		} else if (fileItem.equals(vLine)) { //check file
			if (item != null) {
				items.addElement(item);
			}
			item = new TFileItem();
            item.itemType = vLine;

		} else {
			// Field lines before any header have no record to go to and are dropped.
			if (item == null) {
				return;
			}

            String value, tag;
            int sep = vLine.indexOf("=");
			// sep >= 1 requires a non-empty tag; lines with no '=' or starting with '=' are
			// ignored, which is how boundary lines pass through.
			if (sep >= 1) {
				//extract field
				tag = vLine.substring(0, sep);
				value = vLine.substring(sep + 1);

                //extract attribute
                sep = tag.indexOf(":");
                String attr = "";
                // A ':' after the first character marks an attribute, and Utils splits the tag
                // into the attribute and the name passed on. Without one, attr stays empty, which
                // a TPimItem cannot parse as a number for a non-base tag, so that line throws and
                // parse drops the record.
                if(sep > 0 ){
                    attr = Utils.getValue(tag, ':');
                    tag = Utils.getName(tag, ':');
                }
				item.setFieldById(tag, attr, value);
			}
		}

	}

	public String toString() {
		StringBuilder buf = new StringBuilder("");

        // Seeding with the current time picks a fresh boundary per call. Negating makes the hex
        // positive, except for Integer.MIN_VALUE, which stays negative and prints as 80000000
        // because toHexString reads it unsigned.
        Random rnd = new Random(new Date().getTime());
        int boundaryNumber = rnd.nextInt();
        if(boundaryNumber < 0){
                boundaryNumber = -(boundaryNumber);
        }

        String boundary = boundaryName + Integer.toHexString(boundaryNumber).toUpperCase() + "\r\n";
        
		boolean bFound = false;
        int nItems = (items != null) ? items.size(): 0;
		for (int i = 0; i < nItems; i++) {
            buf.append(boundary);
            buf.append(items.elementAt(i).toString());
            bFound = true;
		}

        // The closing line is the boundary without its CRLF plus "--"; an empty list yields an
        // empty string with no boundary at all.
        if(bFound){
            buf.append(boundary.trim());
            buf.append("--\r\n");
        }

		return buf.toString();
	}
	
	/**
	 * After this, size, elementAt and removeElementAt throw NullPointerException until clear or
	 * addItem makes a new list; toString copes by counting zero items.
	 */
	public void dispose(){
		if(items == null) return;
		
		items = null;
	}	
	
	public void removeElementAt(int i){
		items.removeElementAt(i);
	}
	
	
	public TVItem elementAt(int i){
		return (TVItem)items.elementAt(i);
	}

	public int size(){
		return items.size();
	}
		
	public void clear() {
		items = new Vector();
	}

	/**
	 * The new record is not added to the list; pass it to addItem to include it in output.
	 */
	public TPimItem newContact() {
		return new TPimItem(contactItem);
	}

	public TPimItem newMeeting() {
		return new TPimItem(meetingItem);
	}

	public TPimItem newTodo() {
		return new TPimItem(todoItem);
	}

	/**
	 * Recreates the list if dispose set it to null.
	 */
	public void addItem(TVItem newItem) {
		if (items == null) {
			items = new Vector();
		}
		items.addElement(newItem);
	}


    /**
     * Holds the base fields ID, UI, $D, $A and IF that every record's toString writes first.
     * Subclasses offer each tag to these methods first and handle it themselves only when they
     * return null or false.
     */
    public abstract class TVItem {
        private String id = "";
        private String ui = "";
        private String lastModified = "";
        int type = 0;
        /**
         * Starts at 1, equal to FLG_DEFAULT.
         */
        int flg = 1;
        public String itemType;

        /**
         * Tags match case-insensitively here; null signals an unknown tag so subclasses can try
         * their own fields.
         */
        public String getFieldById(String tag) {
            String str = "";
            tag = (tag + "").toUpperCase();

            if (tag.equals("ID")) {
                str = id;
            } else if (tag.equals("UI")) {
                str = ui;
            } else if (tag.equals("$D")) {
                str = lastModified;
            } else if (tag.equals("$A")) {
                str = type + "";
            } else if (tag.equals("IF")) {
                str = flg + "";
            } else {
                return null;
            }
            return str;
        }

        public abstract String getFieldById(int tag);

        public abstract String getFieldById(String tag, String attr);

        public abstract String getFieldsById(String tag);

        public abstract void delFieldById(String tag, String attr);

        protected boolean setFieldById(String tag, String value) {
            return setFieldById(tag, "", value);
        }

        /**
         * Unlike the getter, this compares the tag as given, so callers must uppercase it first,
         * as both subclasses do. $A and IF go through Integer.parseInt and throw on non-numeric
         * values.
         */
        protected boolean setFieldById(String tag, String attr, String value) {
            if (tag.equals("ID")) {
                id = value;
            } else if (tag.equals("UI")) {
                ui = value;
            } else if (tag.equals("$D")) {
                lastModified = value;
            } else if (tag.equals("$A")) {
                type = Integer.parseInt(value);
            } else if (tag.equals("IF")) {
                flg = Integer.parseInt(value);
            } else {
                return false;
            }
            return true;
        }

        /**
         * Lowercase tags work because getFieldById uppercases them.
         */
        public String toString() {
            StringBuilder str = new StringBuilder("");

            str.append(itemType);str.append("\r\n");
            str.append("$D");str.append("=");str.append(getFieldById("$d"));str.append("\r\n");
            str.append("$A");str.append("=");str.append(getFieldById("$a"));str.append("\r\n");
            str.append("ID");str.append("=");str.append(getFieldById("id"));str.append("\r\n");
            str.append("UI");str.append("=");str.append(getFieldById("ui"));str.append("\r\n");
            str.append("IF");str.append("=");str.append(getFieldById("if"));str.append("\r\n");
            
            return str.toString();
        }
    }
    
    /**
     * One extra field of a TPimItem. The attribute is stored as an int, so "01" and "1" become the
     * same attribute, and an empty or non-numeric attr throws NumberFormatException in the
     * constructor.
     */
    private class ItemField {
        private String id;
        private int attr;
        private String value;

        public ItemField(String id, String attr, String value) {
            this.id = id;
            this.attr = Integer.parseInt(attr);
            this.value = value;
        }

        public String getField() {
            return id;
        }

        public int getAttr() {
            return attr;
        }

        public String getValue() {
            return value;
        }
    }

    public class TPimItem extends VItemParser.TVItem {

        /**
         * Extra fields in insertion order; a second field with the same tag and attribute is added
         * alongside the first, not in its place.
         */
        private Vector item;

        public TPimItem(String type) {
            super();
            itemType = type;
            item = new Vector();
        }

        /**
         * Result is the base value (or empty) followed by the value of the first stored field
         * whose tag matches exactly. Stored tags are uppercase, so a lowercase tag finds only base
         * fields.
         */
        public String getFieldById(String tag) {
            String str = super.getFieldById("" + tag);
            str = (str != null) ? str : "";

            for (int i = 0; i < item.size(); i++) {
                ItemField vf = (ItemField) item.elementAt(i);
                if ((tag).equals(vf.getField())) {
                    str += vf.value;
                    return str;
                }
            }

            return str;
        }

        public String getFieldById(int tag) {
            return getFieldById("" + tag);
        }

        /**
         * The attribute is compared as text against the stored int, so "1" matches attribute 1 but
         * "01" does not; no match gives an empty string.
         */
        public String getFieldById(String tag, String attr) {
            String str = "";
            for (int i = 0; i < item.size(); i++) {
                ItemField vf = (ItemField) item.elementAt(i);
                if ((tag).equals(vf.getField())
                        && attr.equals("" + vf.getAttr())) {
                    str = vf.value;
                    return str;
                }
            }

            return str;
        }
        /**
         * Lists every attribute of the tag as one "attr=value" line each; two fields with
         * attributes 1 and 2 and values a and b give "1=a\r\n2=b\r\n".
         */
        public String getFieldsById(String tag) {
            String str = "";
            for (int i = 0; i < item.size(); i++) {
                ItemField vf = (ItemField) item.elementAt(i);
                if ((tag).equals(vf.getField())) {
                    str += vf.getAttr() + "=" + vf.value + "\r\n";
                }
            }
            return str;
        }

        /**
         * Base tags update the base fields and any other tag appends a new ItemField; it returns
         * true either way, while number-parsing exceptions propagate to the caller.
         */
        public boolean setFieldById(String tag, String attr, String value) {
            tag = tag.toUpperCase();
            value = value.trim();

            if (!super.setFieldById(tag, attr, value)) {
                ItemField vf = new ItemField(tag, attr, value);
                item.addElement(vf);
            }

            return true;
        }

        /**
         * An empty attr removes every field with the tag; the index advances only when nothing is
         * removed, so adjacent matches are not skipped.
         */
        public void delFieldById(String tag, String attr) {
            int i = 0;
            while (i < item.size()) {
                ItemField vf = (ItemField) item.elementAt(i);
                if ((tag).equals(vf.getField()) && (attr.length() <= 0 || attr.equals("" + vf.getAttr()))) {
                    item.removeElementAt(i);
                } else {
                    i++;
                }
            }
        }

        /**
         * Base lines come first, then one line per extra field in insertion order.
         */
        public String toString() {
            StringBuilder str = new StringBuilder("");

            str.append(super.toString());

            for (int i = 0; i < item.size(); i++) {
                ItemField vf = (ItemField) item.elementAt(i);
                // The form TAG:attr=value, with CR and LF escaped, is the one parseLine reads back.
                str.append(vf.id); str.append(":"); str.append(vf.attr); str.append("="); str.append(expandItemField(vf.value)); str.append("\r\n");
            }

            return str.toString();
        }

    }

	/**
	 * Keeps the fixed file fields FN, FP, MT, FD, FS and AT in plain members; other tags are
	 * neither stored nor reported, and attributes are ignored.
	 */
	public class TFileItem extends TVItem {
		public TFileItem() {
			super();
			itemType = fileItem;
		}

		private String fileName;
		private String filePath;
		private String mimeType;
		private String fileDate;
		/**
		 * -1 means no size or attribute was set, and is what toString writes in that case.
		 */
		int	fileSize	= -1;
		int attribute 	= -1;

		public String getFieldById(String tag) {
			tag = tag.toUpperCase();

			String str = super.getFieldById(tag);
			if (str == null) {
				if (tag.equals("FN"))
					str = fileName;
				else if (tag.equals("FP"))
					str = filePath;
				else if (tag.equals("MT"))
					str = mimeType;
				else if (tag.equals("FD"))
					str = fileDate;
				else if (tag.equals("FS"))
					str = fileSize + "";
				else if (tag.equals("AT"))
					str = attribute + "";
			}

			// Unset string fields come back empty, and every value is trimmed.
			str = (str != null) ? str : "";
			str = str.trim();
			return str;
		}
		
		public String getFieldById(int tag) {
			return getFieldById(""+tag);
		}

		public String getFieldById(String tag, String attr) {
			return getFieldById(tag);
		}
		public String getFieldsById(String tag) {
			return "";
		}
		public void delFieldById(String tag, String attr) {

		}

		public boolean setFieldById(String tag, String attr, String value) {
			tag = tag.toUpperCase();
			value = value.trim();

			// Unknown tags fall through and are dropped, yet the method still returns true; FS and
			// AT throw on non-numeric text.
			if (!super.setFieldById(tag, attr, value)) {
				if (tag.equals("FN"))
					fileName = value;
				else if (tag.equals("FP"))
					filePath = value;
				else if (tag.equals("MT"))
					mimeType = value;
				else if (tag.equals("FD"))
					fileDate = value;
				else if (tag.equals("FS"))
					fileSize = Integer.parseInt(value);
				else if (tag.equals("AT"))
					attribute = Integer.parseInt(value);
			}
			return true;
		}

		/**
		 * Values are written without escaping, unlike TPimItem field values.
		 */
		public String toString() {
			StringBuilder str = new StringBuilder(super.toString());

			str.append("FN");
			str.append("=");
			str.append(getFieldById("fn"));
			str.append("\r\n");

			str.append("FP");
			str.append("=");
			str.append(getFieldById("fp"));
			str.append("\r\n");

			str.append("MT");
			str.append("=");
			str.append(getFieldById("mt"));
			str.append("\r\n");

			str.append("FD");
			str.append("=");
			str.append(getFieldById("fd"));
			str.append("\r\n");

			str.append("FS");
			str.append("=");
			str.append(getFieldById("fs"));
			str.append("\r\n");

			str.append("AT");
			str.append("=");
			str.append(getFieldById("at"));
			str.append("\r\n");
			
			return str.toString();
		}
	}

	/**
	 * Checked, and it shadows java.lang.IllegalArgumentException within this class, so the throws
	 * clauses above refer to this type. As an inner class it needs an enclosing instance, which
	 * parse supplies.
	 */
	public class IllegalArgumentException extends Exception {
		public IllegalArgumentException() {
			super("");
		}

		public IllegalArgumentException(String s) {
			super(s);
		}
	}

	/**
	 * Returns the replacement for the first table entry equal to the whole of val, or val
	 * unchanged, so an escape not in the table, such as "%41", survives as written.
	 */
	public static String replace(String val, String[] what, char[] with) {
		int n = what.length;
		for (int i = 0; i < n; i++) {
			if (val.equals(what[i])) {
				val = "" + with[i];
				break;
			}
		}
		return val;
	}

	/**
	 * Copies text up to each '%', then converts the three-character group it starts; "a%0Ab"
	 * becomes "a", LF, "b". A '%' among the last two characters is copied with the rest, and i
	 * then passes n, ending the loop.
	 */
	protected static String shrinkItemField(String s) {
		String[] what = new String[] { "%0D", "%0d",// '\r'
				"%0A", "%0a", // '\n'
				"%3C", "%3c", "%3E", "%3e", // '<''>'
				"%09",
				"%25"// '%'
				};
		char[] with = new char[] { '\r', '\r', '\n', '\n', '<', '<', '>', '>',
				' ', '%' };
		int n = s.length();
		StringBuilder buffer = new StringBuilder(n);
		int i = 0;

		try {
            while (i < n && s.indexOf('%', i) != -1) {
                int p = s.indexOf('%', i);

                buffer.append(s.substring(i, p));
                i = p;

                // The test is true only when a full three-character group fits; for "x%3" (n=3,
                // p=1) it fails and "%3" is kept.
                if(i < n - 2){
                    String escape = s.substring(i, i + 3);
                    buffer.append(replace(escape, what, with));
                }else{
                    buffer.append(s.substring(i));
                }
                i += 3;
            }

            if(i < n){
                buffer.append(s.substring(i));
            }
		} catch (Exception e) {

		}

		return buffer.toString();
	}

	/**
	 * Escapes only CR and LF, so "a\r\nb" becomes "a%0D%0Ab", which shrinkItemField turns back;
	 * every other character, including '%', passes through.
	 */
	public static String expandItemField(String value) {
		char chars[] = value.toCharArray();
		int length = chars.length;
		StringBuilder buffer = new StringBuilder(length);
		int start = 0;

		for (int i = 0; i < length; i++) {
			if (chars[i] == '\r') {
				buffer.append(chars, start, i - start);
				start = i + 1;
				buffer.append("%0D");
			} else if (chars[i] == '\n') {
				buffer.append(chars, start, i - start);
				start = i + 1;
				buffer.append("%0A");
			}
		}

		if (start < length) {
			buffer.append(chars, start, length - start);
		}

		return buffer.toString();
	}
}
