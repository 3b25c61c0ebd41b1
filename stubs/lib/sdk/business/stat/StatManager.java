package lib.sdk.business.stat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the business SDK's statistics manager: keeps each reported (type, action) pair in order,
 * as there is no statistics server to send them to.
 */
public class StatManager {

    private static final StatManager INSTANCE = new StatManager();

    public final List<String[]> reports = new CopyOnWriteArrayList<>();

    public static StatManager getInstance() {
        return INSTANCE;
    }

    public void report(String type, String action) {
        reports.add(new String[]{type, action});
    }
}
