package dto;

import java.util.ArrayList;

import model.AppInfo;

/* Request and response bodies of the account API (one set; Gson maps the JSON keys to the fields). */
public final class PurchasesResponse extends ErrorResponse {
    public Data data;

    public static final class Data {
        public ArrayList<AppInfo> items;

        public ArrayList<AppInfo> getPurchases() {
            return items == null ? new ArrayList<>() : items;
        }
    }
}
