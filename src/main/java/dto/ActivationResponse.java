/*
 * Gson target for the activation answer, with success and error inherited from ErrorResponse. Data
 * carries an id, the device, a token and the licence record.
 */
package dto;

/* Request and response bodies of the account API (one set; Gson maps the JSON keys to the fields). */
public final class ActivationResponse extends ErrorResponse {
    public Data data;

    public static final class Data {
        public String id;
        public String device;
        public String token;
        public License license;
    }

    public static final class License {
        public String id;
        public String key;
        public String product;
        public String type;
        public String expires;
        public String name;
        public String version;
        public boolean trial;
        public boolean active;
        public boolean valid;

        /**
         * These getters return the raw fields. A key missing from the JSON reads as null for the
         * strings and false for the booleans.
         */
        public boolean isValid() { return valid; }
        public String getId() { return id; }
        public String getKey() { return key; }
        public String getProduct() { return product; }
        public String getType() { return type; }
        public String getExpires() { return expires; }
        public String getName() { return name; }
        public String getVersion() { return version; }
        public boolean isTrial() { return trial; }
        public boolean isActive() { return active; }
    }
}
