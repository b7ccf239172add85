/*
 * Plain bean for one shop, filled by fastjson through its getters and setters. The underscored
 * names follow the JSON keys so those accessors bind them. Every field stays null when its key is
 * absent.
 */
package com.evralio.uniplugin.bean;

import java.util.List;

/**
 * 商家
 */
public class Shop {
    private String id;
    private String name;
    /**
     * Latitude and longitude are Strings, not numbers; a caller needing a coordinate has to parse
     * them.
     */
    private String latitude;
    private String longitude;
    private String pic;
    /**
     * Score, cost, distance and subsidy are all kept as text rather than numbers.
     */
    private String score_desc;
    private String avg_cost;
    private String distance;
    private String subsidy;
    /**
     * Null when the key is missing, not an empty list.
     */
    private List<String> services;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public String getScore_desc() { return score_desc; }
    public void setScore_desc(String score_desc) { this.score_desc = score_desc; }
    public String getAvg_cost() { return avg_cost; }
    public void setAvg_cost(String avg_cost) { this.avg_cost = avg_cost; }
    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }
    public String getSubsidy() { return subsidy; }
    public void setSubsidy(String subsidy) { this.subsidy = subsidy; }
    public List<String> getServices() { return services; }
    public void setServices(List<String> services) { this.services = services; }
}
