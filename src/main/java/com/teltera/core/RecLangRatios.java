/*
 * Lists RecLangRatio items parsed from a "ratios" array, plus name-to-number option pairs from an
 * "options" array. The first three positions are read as the tech, design and guru ratios.
 */
package com.teltera.core;

import com.teltera.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecLangRatios extends BaseObjectList<RecLangRatio>
{
	
    private static final long serialVersionUID = -1764681570996299638L;
    /**
     * This initializer runs after the superclass constructor but before this constructor's body,
     * so the list exists when options are parsed.
     */
    private List<KVItem<String, Double>> options = new ArrayList<KVItem<String, Double>>();
	static public RecLangRatios getDefaultErrorList()
	{
	    return new RecLangRatios(ERROR_SHIT, Constants.ERROR_MESSAGE_SHIT);
	}
	
	static public RecLangRatios getBadNetWorkList()
	{
	    return new RecLangRatios(ERROR_BAD_NETWORK, Constants.ERROR_MESSAGE_BAD_NETWORK);
	}

	public RecLangRatios()
	{
		super();
	}

	public RecLangRatios(int code, String error)
	{
		super(code, error);
	}

	public RecLangRatios(Throwable t, String content)
	{
		super(t, content);
	}

	public RecLangRatios(JSONObject content) throws Exception
	{
		super(content);
		// Reads options only on success; each entry must be a two-element array of a name string
		// followed by a number.
		if (isSuccess())
		{
			JSONArray jsarr = content.getJSONArray("options");
			for (int i = 0; i < jsarr.length(); i++)
			{
				JSONArray option = jsarr.getJSONArray(i);
				String name = option.getString(0);
				double val = option.getDouble(1);
				options.add(new KVItem<String, Double>(name, val));
			}
			
		}
	}

	/**
	 * Positional access in server order; throws when the list has fewer than three entries.
	 */
	public RecLangRatio getTechLangRatio()
	{
		return get(0);
	}

	public RecLangRatio getDesignLangRatio()
	{
		return get(1);
	}

	public RecLangRatio getGuruLangRatio()
	{
		return get(2);
	}

	@Override
	protected List<RecLangRatio> getInitedList(JSONObject content) throws Exception
	{
		// "ratios" is required once "success" is present, and RecLangRatio's constructor parses
		// each element.
		JSONArray jsarr = content.getJSONArray("ratios");
		List<RecLangRatio> list = new ArrayList<RecLangRatio>(jsarr.length());
		for(int i = 0; i < jsarr.length(); i++) {
			list.add(new RecLangRatio(jsarr.getJSONObject(i)));
		}
		return list;
	}

	@Override
	protected List<RecLangRatio> getInitedList()
	{
		return new ArrayList<RecLangRatio>(0);
	}

	public List<KVItem<String, Double>> getOptions() {
		return options;
	}

	public void setOptions(List<KVItem<String, Double>> options) {
		this.options = options;
	}
}
