/*
 * Reads a station order value for Simple XML. A value with no hyphen is parsed as a plain integer.
 * Otherwise the value is a comma list of "stationId-order" pairs, and the order for the configured
 * station id is returned. For example, "12-3, 40-1" with station 40 gives 1. A missing value, a
 * missing match or a malformed pair gives 100.
 */
package com.calravel.rbm.impl;

import com.calravel.configuration.SettingsProvider;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class StationOrderConverter implements Converter<Integer>{
	@Override
	public Integer read(InputNode node) {
		String value = null;
		
		try {
			value=node.getValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (value != null) {
			if (!value.contains("-"))
				return Integer.valueOf(value);
			else{
				// Spaces are stripped before splitting, so "12-3, 40-1" becomes the pairs "12-3"
				// and "40-1".
				String[] stationOrders = value.replaceAll(" ", "").split(",");
				int stationId = SettingsProvider.getInstance().getStationId();
				for (String orderExpression : stationOrders) {
					try{
						String[] stationIdOrder = orderExpression.split("-");
						if (Integer.valueOf(stationIdOrder[0]).intValue() == stationId)
							return Integer.valueOf(stationIdOrder[1]);
					}catch (Exception e) {
						e.printStackTrace();
						return 100;
					}
	
				}
			}
		}
		return 100;
	}

	@Override
	public void write(OutputNode node, Integer value) {
		node.setValue(value.toString());
	}
	
}
