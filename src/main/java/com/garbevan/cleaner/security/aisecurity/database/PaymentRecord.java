/*
 * Declares the payment table's schema: packageName as primary key plus an isPayment text column.
 * RecordDatabase turns this schema into its create-table statement.
 */
package com.garbevan.cleaner.security.aisecurity.database;

import java.util.HashMap;
import java.util.Map;

public class PaymentRecord {
    static final Map<String, String> columnDefinitions = new HashMap<String, String>() {
        {
            put("packageName", "text primary key not null default ''");
            put("isPayment", "text not null default ''");
        }
    };
    private final String[] columns = PaymentRecord.columnDefinitions.keySet().toArray(new String[columnDefinitions.size()]);
}
