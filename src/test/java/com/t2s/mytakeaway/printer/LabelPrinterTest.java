package com.t2s.mytakeaway.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.starmicronics.stario.PortInfo;
import com.t2s.mytakeaway.printer.activity.PrinterActivity;
import com.t2s.mytakeaway.printer.fragment.PrinterListFragment;
import com.t2s.mytakeaway.printer.model.PrinterType;
import com.t2s.mytakeaway.printer.v2.model.PrinterCallback;
import com.t2s.mytakeaway.printer.v2.model.PrinterReadyCallback;
import com.t2s.mytakeaway.printer.v2.task.LabelPrinterConnection;
import com.t2s.mytakeaway.printer.v2.task.LabelPrinterConnectionTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jshost.JsHost;
import jshost.ShadowArguments;
import jshost.StarIOSearchRunner;
import standin.StandInPrinter;

/** A Star label printer on the stand-in at 127.0.0.2, found through findPrinter and printed on through print. */
@RunWith(StarIOSearchRunner.class)
@Config(shadows = ShadowArguments.class)
public class LabelPrinterTest {
    private StandInPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = new StandInPrinter("127.0.0.2", 9100, true).start();
    }

    @After
    public void tearDown() {
        printer.stop();
        // Tests that set search hosts would otherwise leak them into a later search.
        System.clearProperty("stario.search.hosts");
    }

    @Test
    public void findsLabelNetworkPrinterAndPrintsOnIt() throws Exception {
        TestApp app = new TestApp();
        FusionPrinterModule fusion = app.js.module("FusionPrinter");
        JsHost.JsPromise found = new JsHost.JsPromise();
        fusion.findPrinter("LABEL-NETWORK", found);
        PrinterActivity activity = app.startPrinterActivity().get();

        // No search hosts set: nothing answers, so the list dialog shows error 100 and Retry
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView error = dialog.findViewById(R.id.errorText);
        assertTrue(TestApp.idleUntil(() -> error.getVisibility() == View.VISIBLE, 5000));
        assertEquals("No printers found", error.getText().toString());
        View retry = dialog.findViewById(R.id.retryButton);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Retry with the stand-in named: it is listed, picked and confirmed
        System.setProperty("stario.search.hosts", "127.0.0.2");
        retry.performClick();
        ListView list = dialog.findViewById(R.id.dialogList);
        assertTrue(TestApp.idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
        // Selects the only row before OK confirms it.
        list.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.okBtn).performClick();
        app.deliverResult(activity, 3);
        String outcome = found.await(1000);
        // The port name "TCP:<ip>" from StarIO discovery is carried in the resolved JSON, and the
        // print below needs it.
        assertTrue(outcome, outcome.startsWith("resolve: {")
                && outcome.contains("\"type\":\"LABEL-NETWORK\"") && outcome.contains("\"port_name\":\"TCP:127.0.0.2\""));

        // Printing with that JSON: every printable line, each copy cut; the hidden line never
        String receipt = "{\"data\":[{\"receipt_line_type\":3,\"message\":\"Label Shop\",\"is_bold\":true},"
                + "{\"receipt_line_type\":2,\"message\":\"Chips\",\"rightMessage\":\"2.50\"},"
                + "{\"receipt_line_type\":1,\"message\":\"Voucher note\",\"hide_print_receipt_line\":true}]}";
        JsHost.JsPromise printed = new JsHost.JsPromise();
        fusion.print(outcome.substring("resolve: ".length()), receipt, "2", printed);
        assertEquals("resolve: true", printed.await(5000));
        // Exactly two cuts for "2" copies; any extra cut would stall this wait until it times out.
        assertTrue(TestApp.idleUntil(() -> printer.records().stream().filter(p -> p.kind().equals("cut")).count() == 2, 15000));
        // Star rows are 36 characters: "Chips", 27 spaces, then "2.50".
        List<String> copy = List.of("text [star scale=1x1 align=center bold] Label Shop",
                "text [star scale=1x1 align=left] Chips" + " ".repeat(27) + "2.50", "cut [full] ");
        List<String> expected = new ArrayList<>(copy);
        expected.addAll(copy);
        assertEquals(expected, printer.records().stream().map(Object::toString).toList());
    }

    @Test
    public void theListReportsThePrinterAndClosesOnlyItself() throws Exception {
        System.setProperty("stario.search.hosts", "127.0.0.2");
        // A plain FragmentActivity stands in for the screen, and a placeholder fragment gives the
        // back stack one entry to keep.
        FragmentManager screens = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        screens.beginTransaction().add(android.R.id.content, new Fragment()).addToBackStack("the screen below").commit();
        List<PrinterType> reported = new ArrayList<>();
        PrinterReadyCallback callback = new PrinterReadyCallback() {
            @Override public void onPrinterConnected(PrinterType p) { reported.add(p); }
            @Override public void showMessageToUser(String message) { }
            @Override public void onCancelledRequested() { }
        };
        // Find mode, started from a printer type only.
        PrinterListFragment find = PrinterListFragment.Companion.newInstance("LABEL-NETWORK", false);
        find.setMPrinterCallback(callback);
        screens.beginTransaction().replace(android.R.id.content, find).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialogList);
        assertTrue(TestApp.idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
        list.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one entry: confirming the pick removed only the list's own entry, not the
        // placeholder below it.
        assertEquals(1, screens.getBackStackEntryCount());

        // Print mode with that printer known: connects at once, with no list, and reports it
        PrinterListFragment print = PrinterListFragment.Companion.newInstance(reported.get(0), true);
        print.setMPrinterCallback(callback);
        screens.beginTransaction().replace(android.R.id.content, print).addToBackStack(null).commit();
        assertTrue(TestApp.idleUntil(() -> reported.size() == 2, 10000));
        assertEquals("TCP:127.0.0.2", reported.get(1).getPortName());
        assertEquals(1, screens.getBackStackEntryCount());
    }

    @Test
    public void statusAsConnectionAndTaskReportIt() throws Exception {
        // Synchronized because the callbacks come from worker threads while the test thread polls
        // the size.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        PrinterCallback callback = new PrinterCallback() {
            @Override public void onPrinterSuccess(ArrayList<PrinterType> printers) { }
            @Override public void onPrinterFailure(String msg) { }
            @Override public void onDiscoveryStarted() { }
            @Override public void onConnected(PrinterType p) { seen.add("connected"); }
            @Override public void onConnectionFailure(PrinterType p, String msg) { seen.add(msg); }
        };
        Application context = RuntimeEnvironment.getApplication();
        PrinterType star = new PrinterType("LABEL-NETWORK", new PortInfo("TCP:127.0.0.2", "", "TSP654 (STR_T-001)", ""));

        // Building either class starts its status check; each reports once through the callback.
        new LabelPrinterConnection(context, star, callback);
        new LabelPrinterConnectionTask(context, star, callback);
        assertTrue(TestApp.idleUntil(() -> seen.size() == 2, 10000));
        // Reachable but reporting offline: both classes send "Printer is offline.".
        printer.setOnline(false);
        new LabelPrinterConnection(context, star, callback);
        new LabelPrinterConnectionTask(context, star, callback);
        assertTrue(TestApp.idleUntil(() -> seen.size() == 4, 10000));
        // No answer: StarIO's 5 s open timeout once (the task); a printer without port name is never asked
        printer.setAnswering(false);
        new LabelPrinterConnectionTask(context, star, callback);
        assertTrue(TestApp.idleUntil(() -> seen.size() == 5, 15000));
        // A PrinterType with no port name gets the not-found message without the printer being
        // asked; the final assert checks it was recorded.
        new LabelPrinterConnection(context, new PrinterType(), callback);

        String offline = "Printer is offline.", noAnswer = "Printer not found, are you connected to same network as printer.";
        // Two connects, two offline reports, then the task's timeout and the empty PrinterType's
        // report, in that order.
        assertEquals(List.of("connected", "connected", offline, offline, noAnswer, noAnswer), seen);
    }
}
