/*
 * Holds the package-deletion permission name as a string constant, nested under a permission
 * class.
 */
package com.brasaren.fiveseven;

public final class Manifest
{
    public static final class permission
    {
        public static final String DELETE_PACKAGES = "android.permission.DELETE_PACKAGES";
    }
}
