package com.obbetra.wiccacalendar.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.obbetra.wiccacalendar.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pianta implements Serializable
{
	private int 	id 				= 0;
	private String 	nomeErba 		= "";

	public int getId()
	{
		return this.id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getNomeErba()
	{
		return this.nomeErba;
	}

	public void setNomeErba(String nomeErba)
	{
		this.nomeErba = nomeErba;
	}
	
	/**
	 * Reads the plant index asset named by R.string.indice_json. Index 0 is always the "no plant"
	 * entry, even if reading fails.
	 */
	public static List<Pianta> fromJson(Context context)
	{
		AssetManager assetManager = context.getAssets();
		List<Pianta> lp = new ArrayList<Pianta>();
		
		String jsondata = context.getString(R.string.indice_json);
		ByteArrayOutputStream buf =  new ByteArrayOutputStream();
		try
		{
			InputStream json = assetManager.open(jsondata);
			byte[] b = new byte[1024];
			int len;
			// A return value of -1 ends the stream. The bytes are gathered and decoded as UTF-8
			// in one go, so a character split across two chunks stays whole.
			while((len = json.read(b)) >= 0)
			{
			    buf.write(b, 0, len);
			}
			json.close();
			JSONArray array = new JSONArray(buf.toString("UTF-8"));
			
			for(int i=0; i<array.length(); i++)
			{
				Pianta p = new Pianta();
				JSONObject obj = array.getJSONObject(i);
				
				p.setId(obj.getInt("ID"));
				p.setNomeErba(obj.getString("NOME"));
				
				lp.add(p);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// placeholder entry for "no plant", always first
		Pianta none = new Pianta();
		// Id 0 means "no plant", matching the default idPianta of a page.
		none.setId(0);
		none.setNomeErba(context.getResources().getString(R.string.no_piante));
		lp.add(0, none);
		return lp;
	}
}
