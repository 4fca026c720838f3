/*
 * Loads the province and city list from the "city.xml" asset into an AreaBean held by a single
 * shared instance. init must be called with a Context before startParse, and getAreaBean returns
 * null until startParse has run. Each State element becomes a Province with its Name and Code
 * attributes, and each City element inside it becomes a City entry.
 */
package com.mireno.docotor.util;

import android.content.Context;

import com.mireno.docotor.model.AreaBean;
import com.mireno.docotor.model.AreaBean.City;
import com.mireno.docotor.model.AreaBean.Province;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CityParser {
	private static CityParser instance;

	private Context context;
	
	private AreaBean areaBean;

	private CityParser() {
	}

	public static CityParser getInstance() {
		if (instance == null) {
			instance = new CityParser();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}
	
	public AreaBean getAreaBean(){
		return areaBean;
	}

	public void startParse() {
		// A new AreaBean replaces the old one before parsing starts. If parsing fails, getAreaBean
		// returns this new bean with provinces left unset.
		areaBean = new AreaBean();
		List<Province> provinces = new ArrayList<Province>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			InputStream is = context.getAssets().open("city.xml");
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(is);
			Element element = document.getDocumentElement();
			NodeList provinceList = element.getElementsByTagName("State");
			for (int i = 0; i < provinceList.getLength(); i++) {
				Province province = new Province();
				Element stateElement = (Element) provinceList.item(i);
				List<City> cities = new ArrayList<City>();
				province.provinceName = stateElement.getAttribute("Name");
				province.provinceCode = stateElement.getAttribute("Code");
				// getElementsByTagName also matches City elements nested at any depth below the
				// State, not only its direct children.
				NodeList cityList = stateElement.getElementsByTagName("City");
				for (int j = 0; j < cityList.getLength(); j++) {
					City city = new City();
					Node cityNode = cityList.item(j);
					if (cityNode.getNodeType() == Node.ELEMENT_NODE) {
						Element cityElement = (Element) cityNode;
						city.cityName = cityElement.getAttribute("Name");
						city.cityCode = cityElement.getAttribute("Code");
					}
					Logger.o("debug", city.toString());
					cities.add(city);
				}
				province.cities = cities;
				Logger.o("debug", province.toString());
				provinces.add(province);
			}
			// Provinces are attached only after the whole document has been read, so partial
			// results are never exposed.
			areaBean.provinces = provinces;
			is.close();
		} catch (Exception e) {
			// Any failure, such as a missing asset or malformed XML, is printed and swallowed, and
			// the caller is not told.
			e.printStackTrace();
		}
	}
}
