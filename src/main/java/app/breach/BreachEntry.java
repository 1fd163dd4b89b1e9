/*
 * Wraps one breach record, a JSONObject, together with the mail address it was found for, plus two
 * flags that other code can set. getDataClasses turns the record's category text into localized
 * labels sorted alphabetically. getBreachDate and getDescription read single fields, and the
 * description is rewritten to drop mentions of Have I Been Pwned. equals and hashCode identify a
 * breach by Title, BreachDate and PwnCount only, so copies stored under different addresses or
 * with different flags count as equal. Every JSON accessor catches JSONException and falls back to
 * an empty or sentinel value instead of throwing.
 */
package app.breach;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renneza.quatavo.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper around a breach JSON object found for a mail address.
 */
public final class BreachEntry {

    /**
     * Address the breach was found for; equals and hashCode ignore it, so the same breach under
     * two addresses compares equal.
     */
    public final String mail;
    /**
     * Raw breach record, stored as passed in. The fields read are DataClasses, BreachDate,
     * Description, Title and PwnCount. It must be non-null, because the accessors catch only
     * JSONException and a null here would throw NullPointerException instead.
     */
    public final JSONObject json;
    /**
     * BreachListAdapter counts entries whose flag is false as new breaches when it picks the
     * status text and icon, and it passes only those entries to the details button. equals ignores
     * this flag.
     */
    public boolean seen = false;
    public boolean hidden = false;

    /**
     * Neither argument is checked; each accessor later tolerates missing fields but not a missing
     * object.
     */
    public BreachEntry(String mail, JSONObject json) {
        this.mail = mail;
        this.json = json;
    }

    /**
     * Expects DataClasses as text of the form "{values=[A, B]}". It strips the wrapper, splits on
     * ", ", maps each known English category to a string resource, and sorts the labels. Example:
     * "{values=[Passwords, Email addresses]}" becomes "Passwords, Email addresses", then the two
     * names, then two localized labels in sorted order. An empty value "{values=[]}" leaves "",
     * which split returns as one empty element, and the default branch adds it as an empty label.
     */
    @NonNull
    public ArrayList getDataClasses(@NonNull Context context) {
        // Only getString can throw JSONException here, before anything is added. A missing
        // DataClasses field therefore ends at the empty-list return below, never at a partial
        // list.
        try {
            // Turn "{values=[Name, LastName]}" into "Name, LastName"
            String classes = json.getString("DataClasses").replace("{values=[", "")
                    .replace("]}", "");

            // The list is raw. Collections.sort below still works because both the resource
            // branches and the default branch add only Strings, which are Comparable.
            ArrayList dataClasses = new ArrayList();
            // The split needs a comma followed by exactly one space: "A,B" stays one element and
            // falls to the default branch. trim removes only outer whitespace, so a stray space
            // inside a name defeats the exact case match.
            for (String dataClass : classes.trim().split(", ")) {
                // String switch matching is exact and case-sensitive, so "passwords" does not hit
                // the "Passwords" case. Each matched name is replaced by a resource looked up
                // through the given Context, so labels follow that Context's current locale.
                switch (dataClass) {
                    // Every case follows the same pattern of one source name to one resource and a
                    // break. A new category needs both a case here and a matching string resource,
                    // otherwise it shows in English through the default branch.
                    case "Account balances":
                        dataClasses.add(context.getString(R.string.breach_classes_account_balances));
                        break;

                    case "Address book contacts":
                        dataClasses.add(context.getString(R.string.breach_classes_addressbook_contacts));
                        break;

                    case "Age groups":
                        dataClasses.add(context.getString(R.string.breach_classes_age_groups));
                        break;

                    case "Ages":
                        dataClasses.add(context.getString(R.string.breach_classes_ages));
                        break;

                    case "Apps installed on devices":
                        dataClasses.add(context.getString(R.string.breach_classes_installed_apps));
                        break;

                    case "Astrological signs":
                        dataClasses.add(context.getString(R.string.breach_classes_astrological_signs));
                        break;

                    case "Audio recordings":
                        dataClasses.add(context.getString(R.string.breach_classes_audio));
                        break;

                    case "Auth tokens":
                        dataClasses.add(context.getString(R.string.breach_classes_auth_tokens));
                        break;

                    case "Avatars":
                        dataClasses.add(context.getString(R.string.breach_classes_avatars));
                        break;

                    case "Bank account numbers":
                        dataClasses.add(context.getString(R.string.breach_classes_bank_account_numbers));
                        break;

                    case "Beauty ratings":
                        dataClasses.add(context.getString(R.string.breach_classes_beauty_ratings));
                        break;

                    case "Biometric data":
                        dataClasses.add(context.getString(R.string.breach_classes_biometric_data));
                        break;

                    case "Bios":
                        dataClasses.add(context.getString(R.string.breach_classes_bios));
                        break;

                    case "Browser user agent details":
                        dataClasses.add(context.getString(R.string.breach_classes_browser_user_agent_details));
                        break;

                    case "Browsing histories":
                        dataClasses.add(context.getString(R.string.breach_classes_browsing_history));
                        break;

                    case "Buying preferences":
                        dataClasses.add(context.getString(R.string.breach_classes_buying_preferences));
                        break;

                    case "Car ownership statuses":
                        dataClasses.add(context.getString(R.string.breach_classes_car_ownership_statuses));
                        break;

                    case "Career levels":
                        dataClasses.add(context.getString(R.string.breach_classes_career_levels));
                        break;

                    case "Cellular network names":
                        dataClasses.add(context.getString(R.string.breach_classes_cellular_network_names));
                        break;

                    case "Charitable donations":
                        dataClasses.add(context.getString(R.string.breach_classes_charitable_donations));
                        break;

                    case "Chat logs":
                        dataClasses.add(context.getString(R.string.breach_classes_chat_logs));
                        break;

                    case "Credit card CVV":
                        dataClasses.add(context.getString(R.string.breach_classes_credit_card_cvv));
                        break;

                    case "Credit cards":
                        dataClasses.add(context.getString(R.string.breach_classes_credit_cards));
                        break;

                    case "Credit status information":
                        dataClasses.add(context.getString(R.string.breach_classes_credit_status_information));
                        break;

                    case "Customer feedback":
                        dataClasses.add(context.getString(R.string.breach_classes_customer_feedback));
                        break;

                    case "Customer interactions":
                        dataClasses.add(context.getString(R.string.breach_classes_customer_interactions));
                        break;

                    case "Dates of birth":
                        dataClasses.add(context.getString(R.string.breach_classes_dates_of_birth));
                        break;

                    case "Deceased date":
                        dataClasses.add(context.getString(R.string.breach_classes_deceased_date));
                        break;

                    case "Deceased statuses":
                        dataClasses.add(context.getString(R.string.breach_classes_deceased_statuses));
                        break;

                    case "Device information":
                        dataClasses.add(context.getString(R.string.breach_classes_device_information));
                        break;

                    case "Device usage tracking data":
                        dataClasses.add(context.getString(R.string.breach_classes_device_usage_tracking_data));
                        break;

                    case "Drinking habits":
                        dataClasses.add(context.getString(R.string.breach_classes_drinking_habits));
                        break;

                    case "Drug habits":
                        dataClasses.add(context.getString(R.string.breach_classes_drug_habits));
                        break;

                    case "Eating habits":
                        dataClasses.add(context.getString(R.string.breach_classes_eating_habits));
                        break;

                    case "Education levels":
                        dataClasses.add(context.getString(R.string.breach_classes_education_levels));
                        break;

                    case "Email addresses":
                        dataClasses.add(context.getString(R.string.breach_classes_email_addresses));
                        break;

                    case "Email messages":
                        dataClasses.add(context.getString(R.string.breach_classes_email_messages));
                        break;

                    case "Employers":
                        dataClasses.add(context.getString(R.string.breach_classes_employers));
                        break;

                    case "Employment statuses":
                        dataClasses.add(context.getString(R.string.breach_classes_employment_statuses));
                        break;

                    case "Encrypted keys":
                        dataClasses.add(context.getString(R.string.breach_classes_encrypted_keys));
                        break;

                    case "Ethnicities":
                        dataClasses.add(context.getString(R.string.breach_classes_ethnicities));
                        break;

                    // The apostrophe is part of the expected text, so a source name spelled
                    // without it falls to the default branch.
                    case "Family members' names":
                        dataClasses.add(context.getString(R.string.breach_classes_family_members_names));
                        break;

                    case "Family plans":
                        dataClasses.add(context.getString(R.string.breach_classes_family_plans));
                        break;

                    case "Family structure":
                        dataClasses.add(context.getString(R.string.breach_classes_family_structure));
                        break;

                    case "Financial investments":
                        dataClasses.add(context.getString(R.string.breach_classes_financial_investments));
                        break;

                    case "Financial transactions":
                        dataClasses.add(context.getString(R.string.breach_classes_financial_transactions));
                        break;

                    case "Fitness levels":
                        dataClasses.add(context.getString(R.string.breach_classes_fitness_levels));
                        break;

                    case "Genders":
                        dataClasses.add(context.getString(R.string.breach_classes_genders));
                        break;

                    case "Geographic locations":
                        dataClasses.add(context.getString(R.string.breach_classes_geographic_locations));
                        break;

                    case "Government issued IDs":
                        dataClasses.add(context.getString(R.string.breach_classes_government_issued_ids));
                        break;

                    case "Health insurance information":
                        dataClasses.add(context.getString(R.string.breach_classes_health_insurance_information));
                        break;

                    case "Historical passwords":
                        dataClasses.add(context.getString(R.string.breach_classes_historical_passwords));
                        break;

                    case "Home loan information":
                        dataClasses.add(context.getString(R.string.breach_classes_home_loan_information));
                        break;

                    case "Home ownership statuses":
                        dataClasses.add(context.getString(R.string.breach_classes_home_ownership_statuses));
                        break;

                    case "Homepage URLs":
                        dataClasses.add(context.getString(R.string.breach_classes_homepage_urls));
                        break;

                    case "IMEI numbers":
                        dataClasses.add(context.getString(R.string.breach_classes_imei_numbers));
                        break;

                    case "IMSI numbers":
                        dataClasses.add(context.getString(R.string.breach_classes_imsi_numbers));
                        break;

                    case "Income levels":
                        dataClasses.add(context.getString(R.string.breach_classes_income_levels));
                        break;

                    case "Instant messenger identities":
                        dataClasses.add(context.getString(R.string.breach_classes_instant_messenger_identities));
                        break;

                    case "IP addresses":
                        dataClasses.add(context.getString(R.string.breach_classes_ip_addresses));
                        break;

                    case "Job applications":
                        dataClasses.add(context.getString(R.string.breach_classes_job_applications));
                        break;

                    case "Job titles":
                        dataClasses.add(context.getString(R.string.breach_classes_job_titles));
                        break;

                    case "Living costs":
                        dataClasses.add(context.getString(R.string.breach_classes_living_costs));
                        break;

                    case "MAC addresses":
                        dataClasses.add(context.getString(R.string.breach_classes_mac_addresses));
                        break;

                    case "Marital statuses":
                        dataClasses.add(context.getString(R.string.breach_classes_marital_statuses));
                        break;

                    case "Mnemonic phrases":
                        dataClasses.add(context.getString(R.string.breach_classes_mnemonic_phrases));
                        break;

                    case "Mothers maiden names":
                        dataClasses.add(context.getString(R.string.breach_classes_mothers_maiden_names));
                        break;

                    case "Names":
                        dataClasses.add(context.getString(R.string.breach_classes_names));
                        break;

                    case "Nationalities":
                        dataClasses.add(context.getString(R.string.breach_classes_nationalities));
                        break;

                    case "Net worths":
                        dataClasses.add(context.getString(R.string.breach_classes_net_worths));
                        break;

                    case "Nicknames":
                        dataClasses.add(context.getString(R.string.breach_classes_nicknames));
                        break;

                    case "Occupations":
                        dataClasses.add(context.getString(R.string.breach_classes_occupations));
                        break;

                    case "Parenting plans":
                        dataClasses.add(context.getString(R.string.breach_classes_parenting_plans));
                        break;

                    case "Partial credit card data":
                        dataClasses.add(context.getString(R.string.breach_classes_partial_credit_card_data));
                        break;

                    case "Partial dates of birth":
                        dataClasses.add(context.getString(R.string.breach_classes_partial_dates_of_birth));
                        break;

                    case "Passport numbers":
                        dataClasses.add(context.getString(R.string.breach_classes_passport_numbers));
                        break;

                    case "Password hints":
                        dataClasses.add(context.getString(R.string.breach_classes_password_hints));
                        break;

                    case "Password strengths":
                        dataClasses.add(context.getString(R.string.breach_classes_password_strengths));
                        break;

                    case "Passwords":
                        dataClasses.add(context.getString(R.string.breach_classes_passwords));
                        break;

                    case "Payment histories":
                        dataClasses.add(context.getString(R.string.breach_classes_payment_histories));
                        break;

                    case "Payment methods":
                        dataClasses.add(context.getString(R.string.breach_classes_payment_methods));
                        break;

                    case "Personal descriptions":
                        dataClasses.add(context.getString(R.string.breach_classes_personal_descriptions));
                        break;

                    case "Personal health data":
                        dataClasses.add(context.getString(R.string.breach_classes_personal_health_data));
                        break;

                    case "Personal interests":
                        dataClasses.add(context.getString(R.string.breach_classes_personal_interests));
                        break;

                    case "Phone numbers":
                        dataClasses.add(context.getString(R.string.breach_classes_phone_numbers));
                        break;

                    case "Photos":
                        dataClasses.add(context.getString(R.string.breach_classes_photos));
                        break;

                    case "Physical addresses":
                        dataClasses.add(context.getString(R.string.breach_classes_physical_addresses));
                        break;

                    case "Physical attributes":
                        dataClasses.add(context.getString(R.string.breach_classes_physical_attributes));
                        break;

                    case "PINs":
                        dataClasses.add(context.getString(R.string.breach_classes_pins));
                        break;

                    case "Places of birth":
                        dataClasses.add(context.getString(R.string.breach_classes_places_of_birth));
                        break;

                    case "Political donations":
                        dataClasses.add(context.getString(R.string.breach_classes_political_donations));
                        break;

                    case "Political views":
                        dataClasses.add(context.getString(R.string.breach_classes_political_views));
                        break;

                    case "Private messages":
                        dataClasses.add(context.getString(R.string.breach_classes_private_messages));
                        break;

                    case "Professional skills":
                        dataClasses.add(context.getString(R.string.breach_classes_professional_skills));
                        break;

                    case "Profile photos":
                        dataClasses.add(context.getString(R.string.breach_classes_profile_photos));
                        break;

                    case "Purchases":
                        dataClasses.add(context.getString(R.string.breach_classes_purchases));
                        break;

                    case "Purchasing habits":
                        dataClasses.add(context.getString(R.string.breach_classes_purchasing_habits));
                        break;

                    case "Races":
                        dataClasses.add(context.getString(R.string.breach_classes_races));
                        break;

                    case "Recovery email addresses":
                        dataClasses.add(context.getString(R.string.breach_classes_recovery_email_addresses));
                        break;

                    case "Relationship statuses":
                        dataClasses.add(context.getString(R.string.breach_classes_relationship_statuses));
                        break;

                    case "Religions":
                        dataClasses.add(context.getString(R.string.breach_classes_religions));
                        break;

                    case "Reward program balances":
                        dataClasses.add(context.getString(R.string.breach_classes_reward_program_balances));
                        break;

                    case "Salutations":
                        dataClasses.add(context.getString(R.string.breach_classes_salutations));
                        break;

                    // The parentheses survive parsing because only the exact sequences "{values=["
                    // and "]}" are removed, not single brackets.
                    case "School grades (class levels)":
                        dataClasses.add(context.getString(R.string.breach_classes_school_grades));
                        break;

                    case "Security questions and answers":
                        dataClasses.add(context.getString(R.string.breach_classes_security_questions_and_answers));
                        break;

                    case "Sexual fetishes":
                        dataClasses.add(context.getString(R.string.breach_classes_sexual_fetishes));
                        break;

                    case "Sexual orientations":
                        dataClasses.add(context.getString(R.string.breach_classes_sexual_orientation));
                        break;

                    case "Smoking habits":
                        dataClasses.add(context.getString(R.string.breach_classes_smoking_habits));
                        break;

                    case "SMS messages":
                        dataClasses.add(context.getString(R.string.breach_classes_sms_messages));
                        break;

                    case "Social connections":
                        dataClasses.add(context.getString(R.string.breach_classes_social_connections));
                        break;

                    case "Social media profiles":
                        dataClasses.add(context.getString(R.string.breach_classes_social_media_profiles));
                        break;

                    case "Social security numbers":
                        dataClasses.add(context.getString(R.string.breach_classes_social_security_numbers));
                        break;

                    case "Spoken languages":
                        dataClasses.add(context.getString(R.string.breach_classes_spoken_languages));
                        break;

                    case "Spouses names":
                        dataClasses.add(context.getString(R.string.breach_classes_spouses_names));
                        break;

                    case "Support tickets":
                        dataClasses.add(context.getString(R.string.breach_classes_support_tickets));
                        break;

                    case "Survey results":
                        dataClasses.add(context.getString(R.string.breach_classes_survey_results));
                        break;

                    case "Taxation records":
                        dataClasses.add(context.getString(R.string.breach_classes_taxation_records));
                        break;

                    case "Time zones":
                        dataClasses.add(context.getString(R.string.breach_classes_time_zones));
                        break;

                    case "Travel habits":
                        dataClasses.add(context.getString(R.string.breach_classes_travel_habits));
                        break;

                    case "User statuses":
                        dataClasses.add(context.getString(R.string.breach_classes_user_statuses));
                        break;

                    case "User website URLs":
                        dataClasses.add(context.getString(R.string.breach_classes_user_website_urls));
                        break;

                    case "Usernames":
                        dataClasses.add(context.getString(R.string.breach_classes_usernames));
                        break;

                    case "Utility bills":
                        dataClasses.add(context.getString(R.string.breach_classes_utility_bills));
                        break;

                    case "Vehicle details":
                        dataClasses.add(context.getString(R.string.breach_classes_vehicle_details));
                        break;

                    case "Website activity":
                        dataClasses.add(context.getString(R.string.breach_classes_website_activity));
                        break;

                    case "Work habits":
                        dataClasses.add(context.getString(R.string.breach_classes_work_habits));
                        break;

                    case "Years of professional experience":
                        dataClasses.add(context.getString(R.string.breach_classes_years_of_professional_experience));
                        break;

                    // Unknown names are kept verbatim in the source language, so new categories
                    // still appear, just untranslated. Duplicates in the input are not removed.
                    default:
                        dataClasses.add(dataClass);
                }
            }
            // Sort alphabetically
            Collections.sort(dataClasses);
            // Sorting uses String natural order, comparing UTF-16 code units case-sensitively. It
            // runs on the localized labels, so the order changes with the language, and an empty
            // label from the empty-value case sorts first.
            return dataClasses;
        } catch (JSONException e) {
            // A new typed list is returned each time, so callers can modify it without affecting
            // other calls.
            return new ArrayList<>();
        }
    }

    /**
     * Returns BreachDate exactly as stored, without parsing or reformatting. equals and hashCode
     * both call it, so a missing date is consistently treated as "" on both sides.
     */
    @NonNull
    public String getBreachDate() {
        try {
            // getString returns the text form of the value, so a non-string BreachDate is still
            // returned as text rather than rejected.
            return json.getString("BreachDate");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Applies literal, case-sensitive replacements in a fixed order. First it normalizes "hibp",
     * "Hibp" and the full service name to "HIBP". Then it removes phrases containing it, tidies
     * leftover spacing and punctuation, and swaps any remaining "HIBP" for the app's label.
     * Example: "Data was provided to HIBP by a source." loses "to HIBP", becoming "Data was
     * provided  by a source.", and the double-space pass yields "Data was provided by a source."
     */
    @NonNull
    public String getDescription() {
        try {
            // The order matters. The full name must become "HIBP" before the phrase removals can
            // match it. "by HIBP subscribers" is removed before "HIBP subscribers", otherwise a
            // dangling "by " would remain. The "&quot;" variant covers descriptions whose quotes
            // are HTML-escaped. Each cleanup replace is a single pass: three spaces become two,
            // not one.
            return json.getString("Description").replace("hibp", "HIBP").replace("Hibp", "HIBP").replace("Have I " +
                    "Been Pwned", "HIBP").replace("to HIBP", "").replace("to \"HIBP\"", "").replace("to &quot;HIBP&quot" +
                    ";", "").replace("in HIBP", "").replace("by HIBP subscribers", "").replace("HIBP subscribers", "")
                    .replace("contacted HIBP", "contacted").replace("initial HIBP", "initial").replace("impacted HIBP",
                            "impacted").replace("HIBP identified", "Identified").replace("  ", " ")
                    .replace(" .", ".").replace(" ,", ",").replace("HIBP", "Acmeguard");
        } catch (JSONException e) {
            // A missing Description yields "", so callers need no JSONException handling.
            return "";
        }
    }

    /**
     * Compares Title, then BreachDate, then PwnCount, returning false at the first mismatch. The
     * mail address and the seen and hidden flags are ignored. A breach marked seen therefore
     * equals its unseen copy, and list operations based on equals treat them as one entry.
     */
    @Override
    public boolean equals(@Nullable Object object) {
        if (this == object) {
            return true;
        }
        // Uses getClass rather than instanceof. The class is final, so this only rejects other
        // types and null.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        BreachEntry breach = (BreachEntry) object;
        String breachName;
        try {
            // Reads the other entry's json directly. A missing Title becomes "", so two entries
            // that both lack a title agree on this field.
            breachName = breach.json.getString("Title");
        } catch (JSONException e) {
            breachName = "";
        }

        String checkingName;
        try {
            checkingName = json.getString("Title");
        } catch (JSONException e) {
            checkingName = "";
        }
        // Title is compared first and is usually the most distinctive field, so most mismatches
        // return here without reading the other fields.
        if (!breachName.equals(checkingName)) return false;
        if (!breach.getBreachDate().equals(getBreachDate())) return false;

        int breachedCount;
        try {
            // getInt also accepts numeric strings. A missing or non-numeric PwnCount becomes -1 on
            // either side, so two entries without counts agree on this field.
            breachedCount = breach.json.getInt("PwnCount");
        } catch (JSONException e) {
            breachedCount = -1;
        }

        int checkingCount;
        try {
            checkingCount = json.getInt("PwnCount");
        } catch (JSONException e) {
            checkingCount = -1;
        }
        return breachedCount == checkingCount;
    }

    /**
     * Hashes the same three fields with the same fallbacks as equals ("" for text, -1 for the
     * count). Entries that are equal therefore always get equal hash codes, which HashMap and
     * HashSet rely on.
     */
    @Override
    public int hashCode() {
        String name;
        try {
            name = json.getString("Title");
        } catch (JSONException e) {
            name = "";
        }
        int count;
        try {
            count = json.getInt("PwnCount");
        } catch (JSONException e) {
            count = -1;
        }
        // Combines the fields as (hash(title)*31 + hash(date))*31 + count, for example (t*31 +
        // d)*31 + 500 for a count of 500. int overflow wraps silently, which is acceptable for a
        // hash.
        return (name.hashCode() * 31 + getBreachDate().hashCode()) * 31 + count;
    }

    @NonNull
    @Override
    public String toString() {
        // The output includes the mail address and the whole JSON record, so logging an entry
        // writes both.
        return "Breach{" + "mail='" + mail + '\'' + ", jsonObject=" + json + '}';
    }
}
