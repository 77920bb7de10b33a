/*
 * Page subclass carrying one extra boolean, isPropria, which defaults to false.
 */
package com.obbetra.wiccacalendar.data;

public class PaginaCercata extends Pagina
{
	private boolean isPropria;

	public boolean isPropria() {
		return isPropria;
	}

	public void setPropria(boolean isPropria) {
		this.isPropria = isPropria;
	}
}
