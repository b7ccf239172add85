package com.evralio.uniplugin.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * A red packet on the map. The type starts equal to the status and picks the icon; the component
 * sets it to -101 while the packet is selected.
 */
public class PacketItem implements ClusterItem {
    private final LatLng mLatLng;
    private final int status;
    private int type;
    private String id;
    private int number;
    private String money;
    private String name;
    private String address;
    private String pic;

    public PacketItem(LatLng latLng, int status) {
        mLatLng = latLng;
        this.status = status;
        type = status;
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
