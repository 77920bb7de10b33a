/*
 * Mutable holder that pairs one character with a marked flag; the flag starts false and the
 * character holds the char default until set.
 */
package com.obbetra.wiccacalendar.data;

public class Lettera
{
	private	char	lettera	;
	private	boolean	segnato		= false	;

	public char getLettera()
	{
		return this.lettera;
	}

	public void setLettera(char lettera)
	{
		this.lettera = lettera;
	}

	public boolean isSegnato()
	{
		return this.segnato;
	}

	public void setSegnato(boolean segnato)
	{
		this.segnato = segnato;
	}
}
