package cpdt.stubs;

import cpdt.domain.common.Container;
import cpdt.domain.common.ContainerId;
import cpdt.domain.common.ContainerSource;
import cpdt.domain.common.OutletId;
import cpdt.domain.common.PostalCodeSource;
import cpdt.domain.common.RegionCode;
import cpdt.domain.common.RetailOutlet;
import cpdt.domain.currency.CurrencySource;
import cpdt.domain.geography.RegionSource;
import cpdt.domain.outlet.RetailOutletSource;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the reference-data servers (postal codes, regions, currencies, post offices and
 * containers): in memory, it answers from what its caller puts in. Postal codes are kept without
 * spaces, in capitals; the day asked about is not looked at, so what is put in holds every day.
 */
public class StubReferenceDataServer implements PostalCodeSource, RegionSource, CurrencySource, RetailOutletSource,
        ContainerSource {
    private final Map<String, String> postalCodeProvinces = new HashMap<>();
    private final Map<String, String> fsaProvinces = new HashMap<>();
    private final Set<String> airStagePostalCodes = new HashSet<>();
    private final Set<OutletId> airStageOutlets = new HashSet<>();
    private final Set<RegionCode> usaProtectorateStates = new HashSet<>();
    private final Set<String> currencyCodes = new HashSet<>();
    private final Map<OutletId, RetailOutlet> outlets = new HashMap<>();
    private final Map<ContainerId, Container> containers = new HashMap<>();

    public void addPostalCode(String postalCode, String province) {
        String code = clean(postalCode);
        postalCodeProvinces.put(code, province);
        fsaProvinces.put(code.substring(0, 3), province);
    }

    public void addAirStagePostalCode(String postalCode) {
        airStagePostalCodes.add(clean(postalCode));
    }

    public void addAirStageOutlet(OutletId outletId) {
        airStageOutlets.add(outletId);
    }

    public void addUsaProtectorateState(RegionCode state) {
        usaProtectorateStates.add(state);
    }

    public void addCurrency(String currencyCode) {
        currencyCodes.add(currencyCode);
    }

    public void addOutlet(OutletId outletId) {
        outlets.put(outletId, new RetailOutlet());
    }

    public void putContainer(ContainerId containerId, Container container) {
        containers.put(containerId, container);
    }

    @Override
    public boolean isValidPostalCode(String postalCode, Date day) {
        return postalCodeProvinces.containsKey(clean(postalCode));
    }

    @Override
    public String getProvinceForFSA(String postalCode, Date day) {
        String code = clean(postalCode);
        return code.length() < 3 ? null : fsaProvinces.get(code.substring(0, 3));
    }

    @Override
    public boolean isAirStageLocation(OutletId outletId, Date day) {
        return airStageOutlets.contains(outletId);
    }

    @Override
    public boolean isAirStageLocation(String postalCode, Date day) {
        return airStagePostalCodes.contains(clean(postalCode));
    }

    @Override
    public Set<RegionCode> getUsaProtectrateStates() {
        return usaProtectorateStates;
    }

    @Override
    public Set<String> getCurrencyCodes() {
        return currencyCodes;
    }

    @Override
    public RetailOutlet getOutlet(OutletId outletId) {
        return outlets.get(outletId);
    }

    @Override
    public Container getContainer(ContainerId containerId) {
        return containers.get(containerId);
    }

    private static String clean(String postalCode) {
        return postalCode.replace(" ", "").toUpperCase();
    }
}
