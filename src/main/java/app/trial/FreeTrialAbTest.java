package app.trial;

import android.text.TextUtils;

import java.util.Random;

import app.analytics.Analytics;
import app.core.AnchorPrefs;

public class FreeTrialAbTest{

    public static volatile FreeTrialAbTest instance;

    public static FreeTrialAbTest getInstance() {
        if (instance == null) {
            synchronized (FreeTrialAbTest.class) {
                if (instance == null) {
                    instance = new FreeTrialAbTest();
                }
            }
        }
        return instance;
    }

    /**
     * Returns "A" or "B" and logs a matching analytics event on every call, so each call is
     * counted once.
     */
    public String getVariant() {
        String remoteVariatn = RemoteConfigHelper.getInstance().config.a("free_trial_abtest");
        if (TextUtils.isEmpty(remoteVariatn)) {
            // An empty or missing remote value becomes "R", which, like any value other than A or
            // B (case-insensitive), falls through to random grouping.
            remoteVariatn = "R";
        }

        String out = null;
        if ("A".equals(remoteVariatn.toUpperCase())) {
            out = "A";
        } else if ("B".equals(remoteVariatn.toUpperCase()))  {
            out = "B";
        } else {
            //随机分组
            String randomSeed = AnchorPrefs.getString("random_seed");
            // The random group is drawn once and stored, so later calls reuse it until the pref is
            // cleared.
            if (TextUtils.isEmpty(randomSeed)) {
                //没有分组过。
                Random random = new Random(System.currentTimeMillis());
                boolean outB = random.nextBoolean();
                if (outB) {
                    out = "A";
                } else {
                    out = "B";
                }

                AnchorPrefs.putString("random_seed", out);
            } else {
                out = randomSeed;
            }
        }

        if ("A".equals(out)) {
            Analytics.logEvent("ab_free_5min_a", null);
        } else {
            Analytics.logEvent("ab_free_5min_b", null);
        }

        return out;
    }
}
