/*
 * Robolectric tests of separate parts of the app: the log and settings screens, device
 * configuration lookup, permission groups, the VItem text format, Arabic shaping, handler fan-out,
 * snapshot grouping in the cloud grid, and media backup rows. Each test builds its part on the
 * test application and checks the result through views, adapters or static fields. Several parts
 * keep their state in static fields, so reset runs before each test.
 */
package com.galravo.backup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.backup.AppData.BackupLog;
import com.galravo.backup.AppData.DBconstans.BackupActionType;
import com.galravo.backup.AppData.DbManagment;
import com.galravo.backup.AppData.SnapShot.SnapItems;
import com.galravo.backup.AppLogic.*;
import com.galravo.backup.AppLogic.PermissionsChecker.PermissionsGroup;
import com.galravo.backup.DispLogic.*;
import com.galravo.backup.Protocol.SyncProfile.ProfileItem;
import com.galravo.backup.utils.HandlerList;
import com.galravo.backup.utils.MessageList;
import com.galravo.backup.utils.VItemParser;
import com.galravo.backup.utils.bidi.ArabicUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clears the static state that other tests leave behind, such as the current sync profile, the
	 * Iden flag and the log records with their handler.
	 */
	@Before
	public void reset() {
		GProp.APPLICATION_CONTEXT = app;
		GProp.currentSyncProfile = null;
		DbManagment.isIden = false;
		BackupLog.records.clear();
		BackupLog.setHandler(null);
	}

	@Test
	public void logListsRecordsRefreshesAndOpensSettings() {
		BackupLog.log(java.util.logging.Level.INFO, "first");
		BackupLog.log(java.util.logging.Level.WARNING, "second");
		// setup() takes the activity through create, start and resume, so the list already has an
		// adapter.
		LogAct log = Robolectric.buildActivity(LogAct.class).setup().get();
		ListView list = log.getListView();
		assertEquals(2, list.getAdapter().getCount());
		final int[] changes = {0};
		// Counts the adapter's change notices, so the test can check that one new record gives
		// exactly one refresh.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		BackupLog.log(java.util.logging.Level.INFO, "third");
		// The refresh is only seen after the main looper runs, which is why the count is checked
		// after idling.
		ShadowLooper.idleMainLooper();
		assertEquals(1, changes[0]);
		// Records are shown as "LEVEL: message"; index 2 holds the third record.
		assertEquals("INFO: third", list.getAdapter().getItem(2));

		// The options menu is filled into a RoboMenu. Selecting its first item should start the
		// settings screen, which the shadow records as the next started activity.
		Menu menu = new RoboMenu(log);
		log.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.getItem(0).getTitle().toString());
		log.onOptionsItemSelected(menu.getItem(0));
		assertEquals(AppDSettingsActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsTogglesKeepSelectionInProfile() {
		ListView list = Robolectric.buildActivity(AppDSettingsActivity.class).setup().get().getListView();
		// populateItems makes the list create its rows without a real layout pass, so getChildAt
		// returns views.
		shadowOf(list).populateItems();
		// Four rows, one for each kind that the backup profile lists.
		assertEquals(4, list.getChildCount());
		assertEquals("Text messages", ((TextView) list.getChildAt(1).findViewById(R.id.set_text_view)).getText().toString());
		// Row 1 is toggled by clicking the row view and row 3 through the list's item click. Both
		// paths clear a selection, giving {true, false, true, false}.
		list.getChildAt(1).performClick();
		list.performItemClick(list.getChildAt(3), 3, 3);
		boolean[] selected = new boolean[4];
		for (int i = 0; i < 4; i++)
			selected[i] = GProp.currentSyncProfile.getVisibleItems(BackupActionType.Backup).get(i).isSelected();
		assertArrayEquals(new boolean[] {true, false, true, false}, selected);
		// The default profile keeps row 1 selected, so the screen changes only the current
		// profile.
		assertTrue(GProp.defSyncProfile.getVisibleItems(BackupActionType.Backup).get(1).isSelected());

		// A fresh screen reads the saved selection back: row 1 is unchecked and row 2 is still
		// checked.
		list = Robolectric.buildActivity(AppDSettingsActivity.class).setup().get().getListView();
		shadowOf(list).populateItems();
		assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.set_check_box)).isChecked());
		assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.set_check_box)).isChecked());

		// On restore, checking text messages while another app sends SMS is handed over first.
		CompoundButton[] handed = {null};
		// The lambda records the button it is handed, so the test can see which box was passed on.
		SettingsAdapter restore = new SettingsAdapter(list.getContext(), BackupActionType.Restore, b -> handed[0] = b, false);
		CheckBox sms = restore.getView(1, null, list).findViewById(R.id.set_check_box);
		assertEquals("Text messages", sms.getContentDescription().toString());
		sms.performClick();
		assertSame(sms, handed[0]);
		// Until the hand-over is settled, neither the box nor the profile item becomes selected.
		assertFalse(sms.isChecked() || ((ProfileItem) restore.getItem(1)).isSelected());
	}

	@Test
	public void browseMediaFoldersOpensAsCommonScreen() {
		// GProp.init runs on the application first; the test then checks that the screen stays
		// open and shows its header.
		GProp.init(app);
		Activity a = Robolectric.buildActivity(BrowseMediaFoldersActivity.class).setup().get();
		assertFalse(a.isFinishing());
		assertNotNull(a.findViewById(R.id.header_layout));
	}

	@Test
	public void deviceConfigurationByToken() throws Exception {
		// A configuration is picked from a device token. Known tokens give their device class.
		assertTrue(PSC_Factory.getConfiguration("7__SEMC__X10i") instanceof Sony_Ericsson_X10i);
		IConfig samsung = PSC_Factory.getConfiguration("8__gt-i9000");
		assertEquals(Samsung_GT_I9000.class, samsung.getClass());
		// Account descriptions map both ways for this device. With null names this device gives
		// null, while the default configuration gives PHONE.
		assertEquals("vnd.sec.contact.phone", samsung.getAccountDescription(IConfig.AccountDescriptionType.PHONE));
		assertEquals(IConfig.AccountDescriptionType.PHONE, samsung.getAccountDescription("vnd.sec.contact.phone", "vnd.sec.contact.phone"));
		assertNull(samsung.getAccountDescription(null, null));
		// The three-argument lookup still matches although its values carry spaces.
		assertEquals(LG_Nexus5.class, PSC_Factory.getConfiguration(" msm8974", "LGE ", "Nexus 5").getClass());
		IConfig unknown = PSC_Factory.getConfiguration("x1__ACME__Z9");
		assertEquals(DefConfig.class, unknown.getClass());
		assertEquals(IConfig.AccountDescriptionType.PHONE, unknown.getAccountDescription(null, null));
		// Each call for an unknown token returns a new DefConfig, not a shared one.
		assertNotSame(unknown, PSC_Factory.getConfiguration("x1__ACME__Z9"));
		assertEquals(DefConfig.class, PSC_Factory.getConfiguration(null).getClass());
		// With the Iden flag set, a null token gives the Iden default instead.
		DbManagment.isIden = true;
		assertEquals(IdenDefConfig.class, PSC_Factory.getConfiguration(null).getClass());

		DbManagment.isIden = false;
		BackupLog.records.clear();
		java.io.PrintStream err = System.err;
		java.io.ByteArrayOutputStream trace = new java.io.ByteArrayOutputStream();
		// Standard error is captured to prove main prints no stack trace. It is restored in
		// finally so later tests print normally.
		System.setErr(new java.io.PrintStream(trace));
		try {
			PSC_Factory.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		// main with no arguments must leave exactly three log records.
		assertEquals(3, BackupLog.records.size());
		assertEquals("", trace.toString());
	}

	@Test
	public void permissionsDeniedGrantedAndRemoved() throws Exception {
		PermissionsGroup[] groups = {PermissionsGroup.CONTACT_GROUP, PermissionsGroup.PHONE_GROUP, PermissionsGroup.CALENDAR_GROUP};
		// Only the contact permissions are granted, so the phone and calendar groups stay denied,
		// in the order they were given.
		shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
		ArrayList<PermissionsGroup> denied = PermissionsChecker.listDeniedPermissions(app, groups);
		assertEquals(Arrays.asList(PermissionsGroup.PHONE_GROUP, PermissionsGroup.CALENDAR_GROUP), denied);
		try {
			// verifyPermissionGroups must throw and name the same denied groups.
			PermissionsChecker.verifyPermissionGroups(app, groups);
			fail();
		} catch (PermissionsChecker.PermissionDeniedException e) {
			assertEquals(denied, e.getDeniedPermissionsGroups());
		}
		// The groups flatten into permission names in group order: one for phone, then two for
		// calendar.
		String[] request = PermissionsChecker.toPermissionsArray(denied);
		assertArrayEquals(new String[] {"android.permission.READ_PHONE_STATE", "android.permission.READ_CALENDAR",
				"android.permission.WRITE_CALENDAR"}, request);
		int g = PackageManager.PERMISSION_GRANTED, d = PackageManager.PERMISSION_DENIED;
		// The results line up with the request. With {granted, granted, denied}, phone is fully
		// granted and removed, but WRITE_CALENDAR was denied, so only the calendar group is left.
		assertEquals(Arrays.asList(PermissionsGroup.CALENDAR_GROUP), PermissionsChecker.removeGrantedGroups(denied, request, new int[] {g, g, d}));
		shadowOf(app).grantPermissions(request);
		// Once every requested permission is granted, verification returns without throwing.
		PermissionsChecker.verifyPermissionGroups(app, groups);
	}

	@Test
	public void vItemsParseWriteBackAndDropMalformedItem() throws Exception {
		// Each item starts with a "#=Type" line, and its fields follow as NAME=value or
		// NAME:index=value, separated by CRLF. The %0D%0A inside NOTE becomes a CRLF once parsed.
		String raw = "#=Contact\r\nID=7\r\nN:0=Dana\r\nNOTE:0=Gate code 4471%0D%0ABring ID\r\nTEL:2=0501234567\r\nTEL:3=0311111111\r\n"
				+ "#=Meeting\r\nID=8\r\nLOC=Room 1\r\nSUBJ:0=lost\r\n"
				+ "#=File\r\nFN=a.jpg\r\nFS=1024\r\n";
		VItemParser parsed = new VItemParser(raw);
		// Three items go in and two come out. Element 1 is the file, so the meeting is the item
		// dropped.
		assertEquals(2, parsed.size());
		// Writing the items out with toString and parsing them again must keep both items and
		// their fields.
		VItemParser back = new VItemParser(parsed.toString());
		assertEquals(2, back.size());
		VItemParser.TVItem contact = back.elementAt(0), file = back.elementAt(1);
		assertEquals(VItemParser.contactItem, contact.itemType);
		assertEquals("7", contact.getFieldById("ID"));
		assertEquals("0311111111", contact.getFieldById("TEL", "3"));
		// A one-argument lookup finds N although it was written with index 0.
		assertEquals("Dana", contact.getFieldById("N"));
		assertEquals("Gate code 4471\r\nBring ID", contact.getFieldById("NOTE", "0"));
		// "fn" finds the FN field, so names match regardless of case.
		assertEquals("a.jpg", file.getFieldById("fn"));
		assertEquals("1024", file.getFieldById("FS"));
		back.clear();
		assertEquals(0, back.size());
	}

	@Test
	public void arabicShapedByNeighbours() {
		// Text in display order: the first letter shown is the word's last.
		assertEquals("ab \ufe90\ufe92\ufe91", ArabicUtils.prepareArabic("ab \u0628\u0628\u0628"));
		assertEquals("\ufefc\ufe91", ArabicUtils.prepareArabic("\u0627\u0644\u0628"));
		// Reh never joins the letter after it, so that letter stays isolated.
		assertEquals("\ufe8f\ufead", ArabicUtils.prepareArabic("\u0628\u0631"));
		// A mark between them changes nothing.
		assertEquals("\ufe8f\u064f\ufead", ArabicUtils.prepareArabic("\u0628\u064f\u0631"));
		// Waw with hamza joins only the letter before it: teh after it starts anew.
		assertEquals("\ufeae\ufee4\ufe97\ufe86\ufee3", ArabicUtils.prepareArabic("\u0631\u0645\u062a\u0624\u0645"));
	}

	@Test
	public void handlerListFansOut() {
		final ArrayList<String> got = new ArrayList<>();
		// Each handler records what it receives with its own prefix.
		Handler a = new Handler(Looper.getMainLooper(), m -> got.add("a" + m.what));
		Handler b = new Handler(Looper.getMainLooper(), m -> got.add("b" + m.what));
		HandlerList handlers = new HandlerList("a", a);
		handlers.put("b", b);
		// One result comes back for each handler. Delivery order between the handlers is not
		// fixed, so the list is sorted before it is compared.
		assertArrayEquals(new boolean[] {true, true}, handlers.sendEmptyMessage(5));
		ShadowLooper.idleMainLooper();
		got.sort(null);
		assertEquals(Arrays.asList("a5", "b5"), got);
		got.clear();
		assertArrayEquals(new boolean[] {true, true}, handlers.sendMessage(Message.obtain(null, 6)));
		ShadowLooper.idleMainLooper();
		got.sort(null);
		assertEquals(Arrays.asList("a6", "b6"), got);
		// obtainMessage gives a separate Message for each handler, each aimed at a different
		// target, all with the same what and obj.
		MessageList messages = handlers.obtainMessage(7, "x");
		assertEquals(2, messages.size());
		assertNotSame(messages.get(0).getTarget(), messages.get(1).getTarget());
		for (Message m : messages)
			assertTrue(m.what == 7 && "x".equals(m.obj));
	}

	/**
	 * Shared snapshot: outside.jpg sits outside <items> and is not listed, <count> says 2 while
	 * three items are listed, and streaming is off.
	 */
	static final String SNAPSHOT = "<snapshot><parent>p1</parent><count>2</count><streaming enabled=\"0\"/>"
			+ "<item name=\"outside.jpg\" modified=\"2020-01-10T10:00:00Z\"/><items>"
			+ "<item name=\"a.jpg\" modified=\"2021-03-05T10:00:00Z\"/>"
			+ "<item name=\"b.jpg\" modified=\"2021-04-12T10:00:00Z\"/>"
			+ "<item name=\"c.jpg\" modified=\"2021-03-20T10:00:00Z\"/></items></snapshot>";

	@Test
	public void snapItemsGroupedAndShownInGrid() {
		// Without grouping, the three listed items form a single group.
		SnapItems<SnapItems.NoGrouping> flat = new SnapItems<>(SnapItems.NoGrouping.class, SNAPSHOT);
		assertEquals(1, flat.getItems().size());
		assertEquals(3, flat.getItems().firstEntry().getValue().size());
		// getCount reports 3, the number of listed items, not the 2 in <count>.
		assertEquals(3, flat.getCount());
		assertEquals("p1", flat.getParentId());
		assertFalse(flat.isStreamingEnabled());

		// Items are grouped by month with the newest month first: April holds b.jpg, and March
		// holds a.jpg then c.jpg, in date order.
		SnapItems<SnapItems.DateGrouping> byMonth = new SnapItems<>(SnapItems.DateGrouping.class, SNAPSHOT);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CloudCustomGridView grid = new CloudCustomGridView(activity);
		TextView header = new TextView(activity);
		grid.setHeader(header);
		grid.setAdapter(new CloudMediaItemsAdapter(activity, byMonth));
		// Setting the adapter shows the first group's title in the header.
		assertEquals("April 2021", header.getText().toString());
		assertTrue(grid.isGroupExpanded(0) && grid.isGroupExpanded(1));
		// 480 by 1600 pixels leaves room for every row: two month headers plus three items, five
		// children in all.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 1600);
		assertEquals(5, grid.getChildCount());
		String[] rows = new String[5];
		for (int i = 0; i < 5; i++)
			rows[i] = ((TextView) grid.getChildAt(i).findViewById(android.R.id.text1)).getText() + "@" + grid.getChildAt(i).getTag();
		// Each row's tag is its group index: 0 for April and 1 for March.
		assertArrayEquals(new String[] {"April 2021@0", "b.jpg@0", "March 2021@1", "a.jpg@1", "c.jpg@1"}, rows);
	}

	@Test
	public void mediaBackupRowsWithSubtitlesAndIcons() {
		// Row titles and icons are fixed by position; the array supplies only the subtitles.
		MediaBackup2Adapter adapter = new MediaBackup2Adapter(app, new String[] {"3 selected", null, "1 selected"});
		assertEquals(3, adapter.getCount());
		String[] rows = new String[3];
		for (int i = 0; i < 3; i++) {
			View row = adapter.getView(i, null, null);
			rows[i] = ((TextView) row.findViewById(R.id.TextView01)).getText() + "|" + ((TextView) row.findViewById(R.id.TextView02)).getText();
			assertNotNull(((ImageView) row.findViewById(R.id.ImageView01)).getDrawable());
		}
		// A null subtitle is shown as a single space.
		assertArrayEquals(new String[] {"Photos|3 selected", "Videos| ", "Music|1 selected"}, rows);
	}
}
