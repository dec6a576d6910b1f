package com.solviza.applock;

/**
 * A locked app, as DatabaseHandler.addApp stores it.
 */
public class AppGetterSetters {

    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
