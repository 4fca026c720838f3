/*
 * Response carrying a two-level region list, with provinces that each hold their cities, each
 * entry identified by a name and a code.
 */
package com.mireno.docotor.model;

import java.util.List;

public class AreaBean extends BaseBean {

    public List<Province> provinces;

    /**
     * toString yields, for example, "province : X, code : 11" from provinceName X and provinceCode
     * 11.
     */
    public static class Province {

        public String provinceName;
        public String provinceCode;
        public List<City> cities;

        @Override
        public String toString() {
            return "province : " + provinceName +", code : "+provinceCode;
        }
    }

    /**
     * toString yields "city : " followed by cityName, then ", code : " followed by cityCode.
     */
    public static class City {

	    public String cityName;
	    public String cityCode;

        @Override
        public String toString() {
            return "city : " + cityName +", code : "+cityCode;
        }
    }
}
