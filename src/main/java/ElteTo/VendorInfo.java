/*
 * Public static mutable field holding the vendor name, lowercased when the class loads.
 */
package ElteTo;

public class VendorInfo
{
    public static String name = "VeevaVault".toLowerCase();
}
