package org.jeecg.common.config;

/**
 * Stand-in for the platform's tenant holder: the tenant id of the current thread.
 */
public class TenantContext {
    private static final ThreadLocal<String> TENANT = new ThreadLocal<>();

    public static void setTenant(String tenant) {
        TENANT.set(tenant);
    }

    public static String getTenant() {
        return TENANT.get();
    }
}
