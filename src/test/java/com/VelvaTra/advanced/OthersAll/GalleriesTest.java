/*
 * Opens each file-type gallery from its home tile after a full scan, then checks its list rows and
 * what tapping a row launches. Rows are found by title, and their size and date text are compared
 * with the file on disk. Taps are read back as the next intent the application recorded as
 * started. Resolvers registered through handle, together with checkActivities, decide whether a
 * file view, a store search or neither can start. That exercises the fallback from viewer to store
 * search to toast. Leaving a gallery by back must reopen home as a second entry.
 */
package com.VelvaTra.advanced.OthersAll;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.VelvaTra.advanced.Adapter.Doc_adapter;
import com.VelvaTra.advanced.Main.FileHome;
import com.VelvaTra.advanced.Model.NewItem;
import com.VelvaTra.advanced.R;
import com.VelvaTra.advanced.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {
    /**
     * Toast text expected when neither the file nor the store search can be opened.
     */
    private static final String NO_STORE = "You don't have Google Play installed";
    private Device d;
    private Application app;
    private ShadowApplication sApp;

    @Before
    public void setUp() throws Exception {
        d = Device.start();
        app = RuntimeEnvironment.getApplication();
        sApp = shadowOf(app);
    }

    /** Home scan, then the tile holding countId; returns the gallery it opens. */
    private Activity open(int countId, Class<? extends Activity> gallery) {
        // Entry "first" makes home scan, and settle waits for the counts the tiles depend on.
        FileHome home = Robolectric.buildActivity(FileHome.class, new Intent().putExtra("entry", "first")).setup().get();
        d.settle();
        ((View) home.findViewById(countId).getParent()).performClick();
        // Clicking the parent of the count view, the tile, must have started exactly the expected
        // gallery class.
        Intent in = shadowOf(home).getNextStartedActivity();
        assertEquals(gallery.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(gallery, in).setup().get();
    }

    /** Asserts one row per file showing its name, size and date (ids: title, size, date); rows by name. */
    private Map<String, View> rows(Activity a, int listId, int[] ids, File... files) {
        // Only rows currently attached as children get mapped, so every expected file must fit on
        // screen. A missing name makes rows.get return null, and the lookup below then throws.
        RecyclerView rv = a.findViewById(listId);
        // The adapter count must equal the number of files given, so an extra or missing entry
        // fails here.
        assertEquals(files.length, rv.getAdapter().getItemCount());
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.put(((TextView) rv.getChildAt(i).findViewById(ids[0])).getText().toString(), rv.getChildAt(i));
        }
        for (File f : files) {
            View r = rows.get(f.getName());
            // The expected size comes from the platform formatter applied to the file's real
            // length. The expected date is day/month/year from lastModified.
            assertEquals(Formatter.formatFileSize(app, f.length()), ((TextView) r.findViewById(ids[1])).getText());
            assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(f.lastModified())),
                    ((TextView) r.findViewById(ids[2])).getText());
        }
        return rows;
    }

    private Intent tap(View v) {
        v.performClick();
        // Returns null when the tap started nothing, which the fallback checks depend on.
        return sApp.getNextStartedActivity();
    }

    private static void assertView(Intent in, File f, String type) {
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        assertEquals(Uri.fromFile(f), in.getData());
        assertEquals(type, in.getType());
    }

    private void handle(Intent in) {
        // Ties a resolve entry naming another app to this exact intent, so the package manager
        // reports a handler for it. While checkActivities is on, only intents registered this way
        // can start.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "other.app";
        ri.activityInfo.name = "other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(in, ri);
    }

    private static void back(Activity a, boolean clearTask) {
        a.onBackPressed();
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(FileHome.class.getName(), in.getComponent().getClassName());
        assertEquals("second", in.getStringExtra("entry"));
        // clearTask holds only when the flags are exactly NEW_TASK plus CLEAR_TASK. Any other set
        // of flags, none included, counts as false.
        assertEquals(clearTask, in.getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(a.isFinishing());
    }

    private static int icon(View row, int id) {
        // Gives the drawable resource the row's image was built from, so icons compare by resource
        // id.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void apkTileListsApksAndOpensInstaller() {
        Activity a = open(R.id.count_apk, ApkGallery.class);
        File notes = new File(d.internal, "Download/Notes.apk");
        // One apk on internal storage and one on the SD card, so both volumes must feed the list.
        Map<String, View> rows = rows(a, R.id.recycler_apk, new int[]{R.id.apk_title, R.id.apk_size, R.id.apk_date},
                notes, new File(d.sdCard, "Apps/Notes-old.apk"));
        assertView(tap(rows.get("Notes.apk").findViewById(R.id.apk_layout)), notes,
                "application/vnd.android.package-archive");
        back(a, false);
    }

    @Test
    public void docTileListsDocsWithIconsAndOpensThem() {
        Activity a = open(R.id.count_doc, DocGallery.class);
        File pdf = new File(d.internal, "Documents/report.pdf");
        Map<String, View> rows = rows(a, R.id.recycler_doc, new int[]{R.id.doc_title, R.id.doc_size, R.id.doc_date},
                pdf, new File(d.internal, "Documents/notes.txt"), new File(d.internal, "Documents/letter.docx"),
                new File(d.internal, "Documents/slides.ppt"), new File(d.sdCard, "Documents/budget.xls"));
        // Names and icons are paired by index.
        String[] names = {"report.pdf", "notes.txt", "letter.docx", "slides.ppt", "budget.xls"};
        int[] icons = {R.drawable.ic_pdf, R.drawable.ic_txt, R.drawable.ic_docx, R.drawable.ic_ppt, R.drawable.ic_xls};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], icons[i], icon(rows.get(names[i]), R.id.doc_image));
        }
        assertView(tap(rows.get("report.pdf").findViewById(R.id.doc_layout)), pdf, "application/pdf");
        // Unlike the apk and archive galleries, back from documents must clear the task.
        back(a, true);
    }

    @Test
    public void archiveTileListsArchivesAndFallsBackToStoreThenToast() {
        Activity a = open(R.id.count_archive, ArchiveGallery.class);
        File zip = new File(d.internal, "Download/photos.zip"), rar = new File(d.sdCard, "Backup/old.rar");
        Map<String, View> rows = rows(a, R.id.recycler_doc, new int[]{R.id.arc_title, R.id.arc_size, R.id.arc_date},
                zip, rar);
        View row = rows.get("photos.zip");
        // Zip rows use the rar icon.
        assertEquals(R.drawable.ic_rar, icon(row, R.id.arc_image));
        View layout = row.findViewById(R.id.arc_layout);
        // From here, starting an intent with no registered handler fails. The first tap therefore
        // starts nothing and falls back to the toast.
        sApp.checkActivities(true);
        assertNull(tap(layout));
        assertEquals(NO_STORE, ShadowToast.getTextOfLatestToast());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=RAR"));
        handle(store);
        // With only the store search resolvable, the tap must start that search rather than the
        // file view.
        assertTrue(store.filterEquals(tap(layout)));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip");
        handle(view);
        // Once the zip view intent is resolvable, it wins over the store search.
        assertView(tap(layout), zip, "application/zip");
        sApp.checkActivities(false);
        // With checks off, any intent can start. The rar row's view intent must carry the rar MIME
        // type.
        assertView(tap(rows.get("old.rar").findViewById(R.id.arc_layout)), rar, "application/x-rar-compressed");
        back(a, false);
    }

    /** Icon and MIME type follow the same first-match order on the lower-cased name; each falls back alike. */
    @Test
    public void docAdapterPicksIconAndTypeInSameOrder() {
        // Worked order: g.pdf.txt holds both pdf and txt and gets the pdf type, and h.ppt.xls gets
        // powerpoint rather than excel. C.DOC and e.XLSX match after lower-casing, and docx shares
        // the msword type with doc.
        String[][] cases = {{"a.pdf", "application/pdf"}, {"b.docx", "application/msword"},
                {"C.DOC", "application/msword"}, {"d.pptx", "application/vnd.ms-powerpoint"},
                {"e.XLSX", "application/vnd.ms-excel"}, {"f.txt", "text/plain"}, {"g.pdf.txt", "application/pdf"},
                {"h.ppt.xls", "application/vnd.ms-powerpoint"}};
        int[] icons = {R.drawable.ic_pdf, R.drawable.ic_docx, R.drawable.ic_docx, R.drawable.ic_ppt,
                R.drawable.ic_xls, R.drawable.ic_txt, R.drawable.ic_pdf, R.drawable.ic_ppt};
        ArrayList<NewItem> list = new ArrayList<>();
        for (String[] c : cases) {
            NewItem ni = new NewItem();
            ni.setName(c[0]);
            // The path only feeds the file Uri of the view intent; nothing is created on disk.
            ni.setPath("/docs/" + c[0]);
            list.add(ni);
        }
        Doc_adapter ad = new Doc_adapter(app, list);
        FrameLayout parent = new FrameLayout(app);
        View[] rows = new View[cases.length];
        for (int i = 0; i < cases.length; i++) {
            // Rows are built and bound straight from the adapter, one fresh holder per item, with
            // no RecyclerView involved.
            Doc_adapter.VHolder h = ad.onCreateViewHolder(parent, 0);
            ad.onBindViewHolder(h, i);
            rows[i] = h.itemView;
            assertEquals(cases[i][0], icons[i], icon(rows[i], R.id.doc_image));
            assertView(tap(rows[i].findViewById(R.id.doc_layout)), new File(list.get(i).getPath()), cases[i][1]);
        }
        // With checks on and no handler, every row's tap must start nothing and toast. The reset
        // clears the previous toast, so each row has to produce its own.
        sApp.checkActivities(true);
        for (View r : rows) {
            ShadowToast.reset();
            assertNull(tap(r.findViewById(R.id.doc_layout)));
            assertEquals(NO_STORE, ShadowToast.getTextOfLatestToast());
        }
        // Once the store search is resolvable, every document row falls back to it, whatever its
        // type.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=WPS Office"));
        handle(store);
        for (View r : rows) {
            assertTrue(store.filterEquals(tap(r.findViewById(R.id.doc_layout))));
        }
    }
}
