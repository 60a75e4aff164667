package com.ralberen.biz.bean;

/**
 * The city and province that the location service reports for this device.
 */
public class LocationBean {
    private PositionBean position;

    public PositionBean getPosition() {
        return position;
    }

    public static class PositionBean {
        private String cityname;
        private String provname;

        public String getCityname() {
            return cityname;
        }

        public String getProvname() {
            return provname;
        }
    }
}
