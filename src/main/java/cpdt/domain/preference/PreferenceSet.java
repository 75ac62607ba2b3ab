package cpdt.domain.preference;

import java.util.HashMap;
import java.util.Map;

/**
 * A customer's preferences: the general ones, those for the customer mailed on behalf of, and one
 * set for each preference category.
 */
public class PreferenceSet {
    /**
     * Values are untyped, so callers cast what they read. Putting again under a category replaces
     * the old value.
     */
    private final Map<String, Object> preferences = new HashMap<>();
    /**
     * Unlike the nested holders, these two stay null until set. Callers must check them.
     */
    private GeneralPreference generalPreference;
    private GeneralMoboPreference generalMoboPreference;

    /**
     * @return the preferences kept under that category, or null when there are none
     */
    public Object getPreference(String category) {
        return preferences.get(category);
    }

    public void putPreference(String category, Object preference) {
        preferences.put(category, preference);
    }

    public GeneralPreference getGeneralPreference() {
        return generalPreference;
    }

    public void setGeneralPreference(GeneralPreference generalPreference) {
        this.generalPreference = generalPreference;
    }

    public GeneralMoboPreference getGeneralMoboPreference() {
        return generalMoboPreference;
    }

    public void setGeneralMoboPreference(GeneralMoboPreference generalMoboPreference) {
        this.generalMoboPreference = generalMoboPreference;
    }
}
