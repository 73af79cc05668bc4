package com.t2s.mytakeaway.printer.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.t2s.mytakeaway.printer.model.PrintLines.*;

/**
 * Prints the stats: the takeaway name, the from/to dates and any other additional parameter as
 * "key value", then a header row and the rows of list_to_display in their order, each as name,
 * orders, total and percent columns. A null row prints as a dash line.
 */
public class StatsGenerator {

    private final StatsViewModelGenerator stats;
    private final SettingsData settings;
    private final HashMap<?, ?> additionalParams;

    public StatsGenerator(StatsViewModelGenerator stats, SettingsData settings, HashMap<?, ?> additionalParams) {
        this.stats = stats;
        this.settings = settings;
        this.additionalParams = additionalParams != null ? additionalParams : new HashMap<>();
    }

    public ReceiptObject getReceiptObject() {
        ArrayList<ReceiptLine> lines = new ArrayList<>();
        // the name from the parameters, else from the settings
        String name = param("takeaway_name");
        if (TextUtils.isEmpty(name) && settings != null) {
            name = settings.getTakeaway_name();
        }
        if (!TextUtils.isEmpty(name)) {
            lines.add(center(name, true, TITLE_SIZE));
        }
        addLeftRight(lines, "From", date(param("from_date")));
        addLeftRight(lines, "To", date(param("to_date")));
        for (Map.Entry<?, ?> entry : additionalParams.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (!"takeaway_name".equals(key) && !"from_date".equals(key) && !"to_date".equals(key)) {
                addLeftRight(lines, key, param(key));
            }
        }
        lines.add(dash());
        lines.add(row("", "Orders", "Total", "%", true));
        for (StatsViewModel model : stats.list_to_display) {
            if (model == null) {
                lines.add(dash());
            } else {
                lines.add(row(model.name, model.orders, model.total, model.percent, false));
            }
        }
        return new ReceiptObject(lines);
    }

    // A parameter as text; a number from JSON prints as Gson read it, e.g. 5.0.
    private String param(String key) {
        Object value = additionalParams.get(key);
        return value != null ? String.valueOf(value) : null;
    }

    private static ReceiptLine row(String name, String orders, String total, String percent, boolean isBold) {
        return columns(isBold, TEXT_SIZE, new ReceiptColumnItem(name), new ReceiptColumnItem(orders, 7, 1),
                new ReceiptColumnItem(total, 10, 1), new ReceiptColumnItem(percent, 7, 1));
    }
}
