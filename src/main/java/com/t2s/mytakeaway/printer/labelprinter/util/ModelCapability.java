package com.t2s.mytakeaway.printer.labelprinter.util;

import java.util.Locale;

/**
 * Maps the model names StarIO reports, such as "TSP654 (STR_T-001)" or "mC-Label3", to small model
 * indexes.
 */
public class ModelCapability {

    /**
     * Index i holds the name prefixes of model i; 0 is the default for names not listed.
     */
    private static final String[][] MODEL_PREFIXES = {
            {},                         // 0: unknown
            {"TSP1"},                   // 1: TSP100 family (TSP113, TSP143)
            {"TSP65"},                  // 2: TSP650 family (TSP654)
            {"TSP7"},                   // 3: TSP700 family (TSP743)
            {"MC-PRINT3", "MCP3"},      // 4: mC-Print3
            {"MC-LABEL3", "MCL3"},      // 5: mC-Label3
    };

    public static int getModel(String modelName) {
        if (modelName != null) {
            String name = modelName.trim().toUpperCase(Locale.ROOT);
            for (int model = 1; model < MODEL_PREFIXES.length; model++) {
                for (String prefix : MODEL_PREFIXES[model]) {
                    if (name.startsWith(prefix)) {
                        return model;
                    }
                }
            }
        }
        return 0;
    }
}
