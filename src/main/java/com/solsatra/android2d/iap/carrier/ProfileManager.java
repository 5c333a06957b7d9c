/*
 * Holds the carrier profiles decrypted from an embedded asset and narrows them to those fitting
 * the device or the user's choice. Filtering runs in two stages over shared state. filterByCarrier
 * picks profiles by country name or device MCC and builds the spinner name lists. filterByOperator
 * narrows those matches by operator name or full MCC-MNC into filteredProfiles. loadForDevice runs
 * both stages, selectCarrier and selectOperator each rerun one, and when all profiles share one
 * country and operator label, every profile passes.
 */
package com.solsatra.android2d.iap.carrier;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.AndroidHelper;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.TeaCipher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public final class ProfileManager {
    /**
     * Created lazily by getInstance; the dialog listeners and the filters share its selection
     * state.
     */
    private static ProfileManager instance = null;
    private ArrayList<ItemData> profiles = null;
    /**
     * Profiles whose country matched in the last filterByCarrier run; this is the input of
     * filterByOperator.
     */
    private ArrayList<ItemData> carrierMatches = null;
    private ArrayList<ItemData> operatorMatches = null;
    private ArrayList<ItemData> filteredProfiles = null;
    /**
     * Distinct country names sorted ignoring case; rebuilt only when filterByCarrier runs with no
     * selected carrier.
     */
    private ArrayList<String> carrierNames = null;
    private ArrayList<String> operatorNames = null;
    private int mcc = -1;
    private int mccMnc = -1;
    /**
     * Null means match by the device codes instead of by name; the cancel path sets these to empty
     * strings instead.
     */
    private String selectedCarrier = null;
    private String selectedOperator = null;
    /**
     * Set by loadForDevice when no usable operator code was read.
     */
    static boolean noNetwork = false;

    public ProfileManager() {
        this.profiles = new ArrayList<>();
        this.carrierMatches = new ArrayList<>();
        this.operatorMatches = new ArrayList<>();
        new HashSet<>();
        this.filteredProfiles = new ArrayList<>();
        this.carrierNames = new ArrayList<>();
        this.operatorNames = new ArrayList<>();
    }

    /**
     * The instance is stored before loading, so if reading, decrypting or parsing fails, the
     * exception is swallowed and any profiles added so far stay; later calls do not reload.
     */
    public static ProfileManager getInstance() {
        if (instance == null) {
            ProfileManager manager = new ProfileManager();
            instance = manager;
            manager.profiles.clear();
            try {
                byte[] data = AndroidHelper.readAsset(IapManager.getJadValue(AndroidHelper.getString(R.string.k_EmbeddedProfilesPath)), true);
                if (data != null) {
                    AndroidHelper.checkResource(IapManager.getJadValue(AndroidHelper.getString(R.string.k_EmbeddedProfilesPath)));
                    byte[] decrypted = TeaCipher.decryptWithKey(data, IapManager.getJadValue(AndroidHelper.getString(R.string.k_kdefaultKey)));
                    if (decrypted != null) {
                        String str = new String(decrypted);
                        if (!str.equals("")) {
                            for (String str2 : str.split("\n")) {
                                // Lines that ItemData.parse turns into null are skipped.
                                ItemData profile = ItemData.parse(str2);
                                if (profile != null) {
                                    manager.profiles.add(profile);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return instance;
    }

    public final void setSelectedCarrier(String str) {
        this.selectedCarrier = str;
    }

    public final void setSelectedOperator(String str) {
        this.selectedOperator = str;
    }

    public static ItemData getFirstFilteredProfile() {
        ArrayList<ItemData> arrayList = getInstance().filteredProfiles;
        if (arrayList == null || arrayList.size() <= 0) {
            return null;
        }
        return arrayList.get(0);
    }

    /**
     * Also clears the operator, because filterByCarrier rebuilds operatorNames for the new
     * country; returns whether any profile matched.
     */
    public final boolean selectCarrier(String str) {
        this.selectedCarrier = str;
        this.selectedOperator = null;
        return filterByCarrier();
    }

    /**
     * Returns true when the profiles are uniform or at least one matches. Example: with no
     * selected carrier, device MCC 208 and profiles A (country X, MCC 208, operators P and Q), B
     * (X, MCC 208, P) and C (Y), the results are carrierNames [X, Y], carrierMatches [A, B],
     * operatorNames [P, Q] and selectedCarrier X.
     */
    private boolean filterByCarrier() {
        boolean z = true;
        this.carrierMatches.clear();
        if (this.selectedCarrier == null) {
            this.carrierNames.clear();
        }
        this.operatorNames.clear();
        // Uniform profiles all pass, and carrierMatches stays empty.
        if (hasUniformProfiles()) {
            this.filteredProfiles.clear();
            for (int i = 0; i < this.profiles.size(); i++) {
                this.filteredProfiles.add(this.profiles.get(i));
            }
        } else {
            z = false;
            for (int i2 = 0; i2 < this.profiles.size(); i2++) {
                ItemData itemData = this.profiles.get(i2);
                Carrier carrier = itemData.country;
                String str = carrier.name;
                if (this.selectedCarrier == null && !this.carrierNames.contains(str)) {
                    this.carrierNames.add(str);
                }
                // A profile matches by country name, ignoring case, when a carrier is selected, or
                // by having the device MCC among its country codes when none is.
                if ((this.selectedCarrier != null && this.selectedCarrier.equalsIgnoreCase(str)) || (this.selectedCarrier == null && carrier.mccCodes.contains(Integer.valueOf(this.mcc)))) {
                    this.carrierMatches.add(itemData);
                    ArrayList<Operator> arrayList = itemData.carriers;
                    for (int i3 = 0; i3 < arrayList.size(); i3++) {
                        Operator operator = arrayList.get(i3);
                        if (!this.operatorNames.contains(operator.name)) {
                            this.operatorNames.add(operator.name);
                        }
                    }
                    z = true;
                }
            }
            Collections.sort(this.carrierNames, String.CASE_INSENSITIVE_ORDER);
            Collections.sort(this.operatorNames, String.CASE_INSENSITIVE_ORDER);
            // On a match, the stored spelling of the first matching country replaces the
            // selection, so "x" becomes "X"; with no match, selectedCarrier keeps its value.
            if (z) {
                this.selectedCarrier = this.carrierMatches.get(0).country.name;
            }
        }
        return z;
    }

    public final boolean selectOperator(String str) {
        this.selectedOperator = str;
        return filterByOperator();
    }

    /**
     * Narrows carrierMatches to profiles with a matching operator, adding each profile at most
     * once because of the break. It returns false and empties filteredProfiles when nothing
     * matches, and returns true without touching filteredProfiles for uniform profiles.
     */
    private boolean filterByOperator() {
        boolean result = true;
        if (!hasUniformProfiles()) {
            boolean z = false;
            String str = null;
            this.operatorMatches.clear();
            for (int i = 0; i < this.carrierMatches.size(); i++) {
                ItemData itemData = this.carrierMatches.get(i);
                ArrayList<Operator> arrayList = itemData.carriers;
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    Operator operator = arrayList.get(i2);
                    ArrayList<Integer> arrayList2 = operator.mccMncCodes;
                    if ((this.selectedOperator != null && this.selectedOperator.equalsIgnoreCase(operator.name)) || (this.selectedOperator == null && arrayList2 != null && arrayList2.contains(Integer.valueOf(this.mccMnc)))) {
                        this.operatorMatches.add(itemData);
                        str = operator.name;
                        z = true;
                        break;
                    }
                }
            }
            if (z) {
                // The stored name of the last matching operator becomes the selection.
                this.selectedOperator = str;
                this.filteredProfiles.clear();
                boolean z2 = false;
                boolean z3 = false;
                boolean z4 = false;
                for (int i3 = 0; i3 < this.operatorMatches.size(); i3++) {
                    ItemData itemData2 = this.operatorMatches.get(i3);
                    // Sorts the matches into single-carrier profiles, names containing "Open
                    // Market" (case-sensitive) and the rest.
                    if (itemData2.hasSingleCarrier()) {
                        z4 = true;
                    } else if (itemData2.name.contains("Open Market")) {
                        z2 = true;
                    } else {
                        z3 = true;
                    }
                }
                // Carrier-specific profiles win over open market and other ones
                for (int i4 = 0; i4 < this.operatorMatches.size(); i4++) {
                    ItemData itemData3 = this.operatorMatches.get(i4);
                    // A single-carrier match alongside any open-market or other match keeps only
                    // the single-carrier ones; otherwise all are kept. Example: [A open market, B
                    // single] gives [B], and [A] alone gives [A].
                    if (!z4 || (!z2 && !z3)) {
                        this.filteredProfiles.add(itemData3);
                    } else if (itemData3.hasSingleCarrier()) {
                        this.filteredProfiles.add(itemData3);
                    }
                }
            } else {
                this.filteredProfiles.clear();
                result = false;
            }
        }
        return result;
    }

    /**
     * True when every profile matches the first one's country name and operator label, ignoring
     * case, and is zero or nonzero in getCarrierKind exactly as the first is. The label is the
     * sole operator's name, "Open Market" or "Other carriers", and an empty list counts as
     * uniform. For example, two profiles for X with sole operator P and kinds 0 and 2 are not
     * uniform.
     */
    private boolean hasUniformProfiles() {
        String str3 = null;
        String str4 = null;
        int i2 = 0;
        for (int i = 0; i < this.profiles.size(); i++) {
            ItemData itemData = this.profiles.get(i);
            String str5 = itemData.country.name;
            ArrayList<Operator> arrayList = itemData.carriers;
            String str;
            if (arrayList.size() == 1) {
                str = arrayList.get(0).name;
            } else if (itemData.name.contains("Open Market")) {
                str = "Open Market";
            } else {
                str = "Other carriers";
            }
            if (str4 != null && str3 != null) {
                if (!str5.equalsIgnoreCase(str4) || !str.equalsIgnoreCase(str3) || (i2 == 0 && itemData.getCarrierKind() != 0)
                        || (i2 != 0 && itemData.getCarrierKind() == 0)) {
                    return false;
                }
            } else {
                i2 = itemData.getCarrierKind();
                str4 = str5;
                str3 = str;
            }
        }
        return true;
    }

    public final String getSelectedCarrier() {
        return this.selectedCarrier;
    }

    public final ArrayList<ItemData> getProfiles() {
        return this.profiles;
    }

    public final ArrayList<String> getCarrierNames() {
        return this.carrierNames;
    }

    public final ArrayList<String> getOperatorNames() {
        return this.operatorNames;
    }

    public final ArrayList<ItemData> getFilteredProfiles() {
        return this.filteredProfiles;
    }

    /**
     * Returns false only when no usable code was read. It matches by device codes only while
     * selectedCarrier and selectedOperator are null; values set earlier make it filter by those
     * names instead.
     */
    public final boolean loadForDevice() {
        noNetwork = false;
        this.operatorMatches.clear();
        this.operatorNames.clear();
        this.filteredProfiles.clear();
        String operatorCode = DeviceInfo.getNetworkOperator();
        // A code that toInt reports as -1 ends the method here, leaving filteredProfiles empty
        // because it was cleared above.
        if (AndroidHelper.toInt(operatorCode) == -1) {
            noNetwork = true;
            return false;
        }
        // The first three digits are the MCC: "310260" gives mccMnc 310260 and mcc 310.
        this.mccMnc = Integer.parseInt(operatorCode);
        this.mcc = Integer.parseInt(operatorCode.substring(0, 3));
        Integer.parseInt(operatorCode.substring(3));
        // Operators are filtered only after a country match; with no match, filteredProfiles stays
        // empty.
        if (filterByCarrier()) {
            filterByOperator();
        }
        for (int i = 0; i < this.filteredProfiles.size(); i++) {
            this.filteredProfiles.get(i);
        }
        return true;
    }
}
