package cn.fenbedex.fensib.home.user.fansgroup.location;

/**
 * A picked place: its area code, its short name and its full address. A new LocationInfo is an
 * unknown place (code 0, empty name and address).
 */
public class LocationInfo {
    private int code;
    private String name = "";
    private String address = "";

    public LocationInfo() {
    }

    public LocationInfo(int code, String name, String address) {
        this.code = code;
        this.name = name == null ? "" : name;
        this.address = address == null ? "" : address;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
