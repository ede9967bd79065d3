/*
 * Robolectric tests of the document list and detail screens against a local HTTP server. The list
 * fetches pages on a worker thread, and the rows reach the adapter through the screen's Handler.
 * The helpers therefore mix real sleeps, which let the worker run, with idling the paused main
 * looper, which delivers the messages. One test pages, refreshes and opens a detail. Another
 * points at a closed port and expects an empty list. The last opens the detail screen without
 * extras.
 */
package com.welvevia.kuaiqu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.moutian.model.DocumentFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * A 1000dp-high screen lets all ten rows asserted below be laid out together. shown() reads only
 * laid-out children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DocumentsTest {

    /**
     * API path appended to host and port; the detail content URL is built under it as well.
     */
    private static final String PATH = "/sywapp/public/index.php/v1/document_factory/";

    private static void idle() {
        // Advances the paused main looper's clock by 300 ms, running every message and delayed
        // post that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static XRecyclerView openList() throws InterruptedException {
        MainYinQuanActivity activity = Robolectric.buildActivity(MainYinQuanActivity.class).setup().get();
        XRecyclerView list = activity.findViewById(R.id.document_list);
        View loading = activity.findViewById(R.id.loadView);
        // Runs up to 300 rounds of idling plus a 20 ms real sleep, and stops once the adapter is
        // set and the loading view is gone. The list is returned either way, so the caller's
        // assertions catch a timeout.
        for (int i = 0; i < 300; i++) {
            idle();
            if (list.getAdapter() != null && loading.getVisibility() == View.GONE) break;
            Thread.sleep(20);
        }
        return list;
    }

    private static void waitRows(XRecyclerView list, int rows) throws InterruptedException {
        // Polls until the number of laid-out rows equals rows, or about 6 s of sleeps have passed.
        // It never fails by itself.
        for (int i = 0; i < 300 && shown(list).size() != rows; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static List<String> shown(XRecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a title view are skipped, so only document rows are counted.
            TextView row = list.getChildAt(i).findViewById(R.id.document_item_title);
            if (row != null) titles.add(row.getText().toString());
        }
        return titles;
    }

    // the worker's rows wait in the screen's Handler, so the adapter keeps its rows until they are handled
    private static void assertPendingKeepsRows(XRecyclerView list, int what, int rows) throws InterruptedException {
        Handler handler = ReflectionHelpers.getField(list.getContext(), "mHandler");
        RecyclerView.Adapter<?> adapter = ReflectionHelpers.getField(list.getContext(), "mAdapter");
        // Stops waiting once the message is queued or the item count has changed, whichever comes
        // first, for up to about 6 s. The assertion then fails if the rows changed before the
        // Handler ran.
        for (int i = 0; i < 300 && !handler.hasMessages(what) && adapter.getItemCount() == rows; i++) Thread.sleep(20);
        assertEquals(rows, adapter.getItemCount());
    }

    private static void swipe(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // A 100 ms drag at x 100: a down, a move halfway, a move to toY, and an up at the same
        // point. Going from 400 to 100 moves the finger up, toward load-more. Going from 100 to
        // 400 moves it down, toward refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void listPagesRefreshesAndOpensDetail() throws Exception {
        List<String[]> docs = new ArrayList<>();
        // Each fixture line is tab-separated, with the id in column 0 and the title in column 1.
        // The list is expected to show the documents in file order.
        for (String line : Files.readAllLines(Paths.get("stubs/server/documents.txt"))) docs.add(line.split("\t"));
        List<String> titles = new ArrayList<>();
        for (String[] d : docs) titles.add(d[1]);
        // Port 0 lets the server take any free port, which is read back from its address.
        HttpServer server = StandInServer.start(0);
        try {
            DocumentFactory.setHost(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort() + PATH);
            XRecyclerView list = openList();
            // The first page holds five documents.
            assertEquals(titles.subList(0, 5), shown(list));

            swipe(list, 400, 100);
            // the fling ends on the main looper, and then load-more starts its worker and shows the footer
            View footer = ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
            // Runs main-looper tasks one at a time, at most 100, and stops as soon as the footer's
            // first child becomes visible. At that point the worker's rows should not have been
            // handled yet.
            for (int i = 0; i < 100 && footer.getVisibility() != View.VISIBLE; i++) shadowOf(Looper.getMainLooper()).runOneTask();
            // 2 is the load-more message, and the adapter must still hold 5 rows while that
            // message waits.
            assertPendingKeepsRows(list, 2, 5); // LOAD_MORE
            waitRows(list, 10);
            assertEquals(titles.subList(0, 10), shown(list));

            swipe(list, 100, 400);
            // 3 is the refresh-end message. The 10 rows must stay until it is handled, after which
            // the list drops back to the first five.
            assertPendingKeepsRows(list, 3, 10); // FRESH_END
            waitRows(list, 5);
            assertEquals(titles.subList(0, 5), shown(list));

            // Layout position 2 is the first document, so two positions come before the rows. The
            // detail intent must carry that document's id and title.
            list.findViewHolderForLayoutPosition(2).itemView.performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(DocumentDetailActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(docs.get(0)[0], started.getStringExtra("ID"));
            assertEquals(docs.get(0)[1], started.getStringExtra("DOCUMENT_TITLE"));
            DocumentDetailActivity detail = Robolectric.buildActivity(DocumentDetailActivity.class, started).setup().get();
            assertEquals(docs.get(0)[1], ((TextView) detail.findViewById(R.id.document_title)).getText().toString());
            // The detail's WebView must load get_document_content with the id as the query, under
            // the same host and path.
            assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + PATH + "get_document_content/?id=" + docs.get(0)[0],
                    shadowOf((WebView) detail.findViewById(R.id.document_content)).getLastLoadedUrl());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noServerGivesEmptyList() throws Exception {
        int port;
        // Binding port 0 and then closing the socket leaves a port nobody listens on, so every
        // request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        DocumentFactory.setHost(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + port + PATH);
        XRecyclerView list = openList();
        assertTrue(shown(list).isEmpty());
        swipe(list, 400, 100);
        idle();
        // The load-more request fails as well, and the list stays empty.
        assertTrue(shown(list).isEmpty());
        // no page is left to load, so the load-more footer stops spinning
        ViewGroup footer = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
        // With no server, the detail lookup returns null instead of throwing.
        assertNull(DocumentFactory.getDocumentDetailById("19"));
    }

    @Test
    public void detailShowsTitleLoadsContentAndBackFinishes() {
        // Built without an intent, so the screen falls back to document 19 and to its default
        // host.
        DocumentDetailActivity activity = Robolectric.buildActivity(DocumentDetailActivity.class).setup().get();
        assertEquals("人工付费去水印", ((TextView) activity.findViewById(R.id.document_title)).getText().toString());
        assertEquals("http://docs.kuaiqu-app.example" + PATH + "get_document_content/?id=19",
                shadowOf((WebView) activity.findViewById(R.id.document_content)).getLastLoadedUrl());
        activity.findViewById(R.id.return_document_detail).performClick();
        // The return button finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
