/*
 * Parses a snapshot listing response and groups its item entries under sorted keys. The
 * constructor records the grouping class and passes the response text to parseSnapShotResponse
 * from SnapShotResponse. The parse override reacts to the parser's current event: it stores the
 * parent id, the declared count and the streaming flag, and turns each item element inside the
 * items element into a SnapItem. Items go into a TreeMap keyed either by the single NoGrouping
 * instance or by a DateGrouping for the month of the item's last modified time, so the map's order
 * and key lookup come from compareTo. getCount reconciles the declared count with the items
 * actually stored.
 */
package com.galravo.backup.AppData.SnapShot;

import com.galravo.backup.AppLogic.GProp;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SnapItems<T extends SnapItems.IGroupSpecs> extends SnapShotResponse {


    /**
     * Key type for the grouped item map. equals compares hash codes only, while the TreeMap in
     * SnapItems finds and orders keys by compareTo.
     */
    public static abstract class IGroupSpecs implements Comparable {
        @Override
        abstract public int hashCode();
        @Override
        public boolean equals(Object o) {
            return o.hashCode() == this.hashCode();
        }

        abstract public String getTitle();
    }

    public static class NoGrouping extends IGroupSpecs {
        /**
         * Shared sole key: hashCode and compareTo are constant, so every item lands in the same
         * group.
         */
        private static NoGrouping dummyInstance = new NoGrouping();

        public static NoGrouping getInstance() {
            return dummyInstance;
        }

        @Override
        public int hashCode() {
            return 0;
        }

        @Override
        public int compareTo(Object o) {
            return 0;
        }

        public String getTitle() {
            // Has no title, so the single ungrouped section yields null here.
            return null;
        }
    }

    public static class DateGrouping extends IGroupSpecs {
        /**
         * remainder is the interval length in milliseconds used to floor timestamps, and -1 marks
         * the calendar-based types handled field by field in the constructor. The products are int
         * arithmetic; the largest, WEEK's 604800000, fits below Integer.MAX_VALUE.
         */
        public enum TimeType {
            MINUTE(60 * 1000, "yyyy MMMM dd HH:mm"),
            HOUR(1000 * 60 * 60, "yyyy MMMM dd HH"),
            DAY(1000 * 60 * 60 * 24, "yyyy MMMM dd"),
            WEEK(1000 * 60 * 60 * 24 * 7, "yyyy MMMM 'week' W"),
            WEEK_OF_MONTH(-1, "yyyy MMMM 'week' W"),
            WEEK_OF_YEAR(-1, "yyyy 'week' w"),
            MONTH(-1, "MMMM yyyy"),
            YEAR(-1, "yyyy");

            final public long remainder;
            final public String datePattern;

            private TimeType(long remainder, String datePattern) {
                this.remainder = remainder;
                this.datePattern = datePattern;
            }
        }

        private long mGroupDate = -1;
        private Calendar mSourceCalendarDate = null;

        private TimeType mTimeType = null;

        private boolean mIsAscending = false;

        public DateGrouping(TimeType timeType, Date date) {
            this(timeType, date, false);
        }

        /**
         * mGroupDate becomes the start of the period that contains date, so two dates in the same
         * period get equal keys; mSourceCalendarDate keeps the full date for reading its fields.
         */
        public DateGrouping(TimeType timeType, Date date, boolean isAscending) {
            mIsAscending = isAscending;

            mTimeType = timeType;
            mSourceCalendarDate = new GregorianCalendar(0, 0, 0, 0, 0, 0);
            mSourceCalendarDate.setTime(date);
            // Placeholder built with every field zero, so the time fields never set below stay at
            // midnight and each calendar period starts at 00:00 local time.
            Calendar temp = new GregorianCalendar(0, 0, 0, 0, 0, 0);
            switch (mTimeType) {
                case MINUTE:
                case HOUR:
                case DAY:
                case WEEK:
                    // Fixed-length periods floor the epoch milliseconds to a multiple of the
                    // interval, counted from the epoch: with MINUTE, 90000 ms becomes 90000 minus
                    // 30000 = 60000.
                    this.mGroupDate = date.getTime() - date.getTime() % (timeType.remainder);
                    break;
                case WEEK_OF_MONTH:
                    temp.set(Calendar.YEAR, mSourceCalendarDate.get(Calendar.YEAR));
                    temp.set(Calendar.MONTH, mSourceCalendarDate.get(Calendar.MONTH));
                    temp.set(Calendar.WEEK_OF_MONTH, mSourceCalendarDate.get(Calendar.WEEK_OF_MONTH));
                    // Without a day of the week, the placeholder's day 0 would win over the week.
                    temp.set(Calendar.DAY_OF_WEEK, temp.getFirstDayOfWeek());
                    this.mGroupDate = temp.getTimeInMillis();
                    break;
                case WEEK_OF_YEAR:
                    // The week is found within its month: YEAR with WEEK_OF_YEAR would take the
                    // calendar year, not the week's own, for a week that crosses New Year.
                    temp.set(Calendar.YEAR, mSourceCalendarDate.get(Calendar.YEAR));
                    temp.set(Calendar.MONTH, mSourceCalendarDate.get(Calendar.MONTH));
                    temp.set(Calendar.WEEK_OF_MONTH, mSourceCalendarDate.get(Calendar.WEEK_OF_MONTH));
                    temp.set(Calendar.DAY_OF_WEEK, temp.getFirstDayOfWeek());
                    this.mGroupDate = temp.getTimeInMillis();
                    break;
                // Setting year, month and day 1 on the midnight placeholder maps any day of a
                // month to the 1st of that month at 00:00, so all items of one month share a key.
                case MONTH:
                    temp.set(Calendar.YEAR, mSourceCalendarDate.get(Calendar.YEAR));
                    temp.set(Calendar.MONTH, mSourceCalendarDate.get(Calendar.MONTH));
                    temp.set(Calendar.DAY_OF_MONTH, 1);
                    this.mGroupDate = temp.getTimeInMillis();
                    break;
                // Maps to the 1st of January of the source year at 00:00.
                case YEAR:
                    temp.set(Calendar.YEAR, mSourceCalendarDate.get(Calendar.YEAR));
                    temp.set(Calendar.MONTH, Calendar.JANUARY);
                    temp.set(Calendar.DAY_OF_MONTH, 1);
                    this.mGroupDate = temp.getTimeInMillis();
                    break;
            }
        }

        @Override
        public int hashCode() {
            // Equal mGroupDate values give equal hashes, which is what IGroupSpecs.equals
            // compares.
            return Long.toString(mGroupDate).hashCode();
        }

        public String getTitle() {

            // Formats the period start with the type's pattern in the application's configured
            // language; MONTH, for example, gives the month name and year.
            SimpleDateFormat sdf = new SimpleDateFormat(mTimeType.datePattern, new Locale(GProp.appProperties.language.getName()));
            return sdf.format(mGroupDate);
        }

        @Override
        public int compareTo(Object o) {
            // Any key that is not a DateGrouping compares as equal.
            if (!(o instanceof DateGrouping))
                return 0;

            // The difference is taken in long. With the default mIsAscending of false, an earlier
            // date returns 1, so later periods come first in the TreeMap.
            long compResult = this.mGroupDate - ((DateGrouping) o).mGroupDate;

            if (compResult < 0) {
                return mIsAscending ? -1 : 1;
            } else if (compResult > 0) {
                return mIsAscending ? 1 : -1;
            } else {
                return 0;
            }
        }
    }

    public static final String TAG_PARENT = "parent";

    public static final String TAG_COUNT = "count";

    public final static String TAG_STREAMING_ENABLED = "streaming";

    public static final String TAG_ITEMS = "items";


    private String mParentId = null;
    /**
     * Taken from the count element, which may be larger than the number of items parsed in this
     * response.
     */
    private int mCount = 0;
    /**
     * Stays true unless a streaming element's enabled attribute parses to 0.
     */
    private boolean mIsStreamingEnabled = true;

    /**
     * Grouping class chosen by the caller; parse accepts only NoGrouping and DateGrouping.
     */
    private Class<T> t_class = null;

    /**
     * Number of items actually stored across all groups.
     */
    private int mCurrentItemCount;

    /**
     * Ordered by the keys' compareTo; each Vector holds its items in parse order.
     */
    private TreeMap<T, Vector<SnapItem>> mSnapItems = new TreeMap<T, Vector<SnapItem>>();

    public SnapItems(Class<T> classz, String mTextResponse) {
        super();
        t_class = classz;
        parseSnapShotResponse(mTextResponse);
    }

    /**
     * Set on the items start tag and cleared on its end tag, so item elements anywhere else are
     * ignored.
     */
    boolean isInsideItems = false;

    @Override
    public void parse(XmlPullParser parser)
            throws XmlPullParserException, IOException {

        // Only start and end tags matter. The name checks run in order, so an item tag outside
        // items falls through to the items check and is ignored.
        if (parser.getEventType() == XmlPullParser.START_TAG) {


            // parent and count take the element text, and a count that is not an integer throws
            // NumberFormatException. streaming reads its enabled attribute, and a missing or
            // non-numeric value also throws NumberFormatException, since Integer.parseInt rejects
            // null.
            if (TAG_PARENT.equals(parser.getName()))
                mParentId = parser.nextText();

            else if (TAG_COUNT.equals(parser.getName()))
                mCount = Integer.parseInt(parser.nextText());

            else if (TAG_STREAMING_ENABLED.equals(parser.getName()))
                mIsStreamingEnabled = Integer.parseInt(parser.getAttributeValue(null, "enabled")) != 0;

            else if (isInsideItems && "item".equals(parser.getName())) {

                SnapItem snapItem = new SnapItem(parser);

                // The class is compared exactly, so a subclass of either grouping falls to the
                // exception branch.
                if (t_class == NoGrouping.class) {
                    if (!mSnapItems.containsKey(NoGrouping.getInstance())) {
                        mSnapItems.put((T) NoGrouping.getInstance(), new Vector<SnapItem>());
                    }
                    // Vector.add returns true, so each stored item raises mCurrentItemCount.
                    if (mSnapItems.get(NoGrouping.getInstance()).add(snapItem)) {
                        mCurrentItemCount++;
                    }
                } else if (t_class == DateGrouping.class) {
                    // Dates are always grouped by month, in the default descending order. A
                    // freshly built key still finds an existing group, because the TreeMap looks
                    // keys up by compareTo on mGroupDate.
                    DateGrouping dg = new DateGrouping(DateGrouping.TimeType.MONTH, snapItem.getLastModified());
                    if (!mSnapItems.containsKey(dg)) {
                        mSnapItems.put((T) dg, new Vector<SnapItem>());
                    }
                    if (mSnapItems.get(dg).add(snapItem)) {
                        mCurrentItemCount++;
                    }
                } else {
                    throw new RuntimeException("Grouping type " + this.t_class + "is not supported");
                }
            } else if (TAG_ITEMS.equals(parser.getName()))
                isInsideItems = true;
        } else if (parser.getEventType() == XmlPullParser.END_TAG) {

            if (TAG_ITEMS.equals(parser.getName()))
                isInsideItems = false;
        }
    }


    /**
     * Returns the map field itself, so changes made by the caller show up here.
     */
    public TreeMap<T, Vector<SnapItem>> getItems() {
        return mSnapItems;
    }

    public String getParentId() {
        return mParentId;
    }

    public int getCount() {
        // Returns 0 when no items were stored, even if a count element was read. Otherwise it
        // returns the larger of the declared count and the stored items: a count of 50 with 20
        // items parsed gives 50, and a count of 0 with 3 items gives 3.
        if (mCurrentItemCount == 0)
            return 0;
        else
            return mCount > mCurrentItemCount ? mCount : mCurrentItemCount;
    }

    public boolean isStreamingEnabled() {
        return mIsStreamingEnabled;
    }
}
