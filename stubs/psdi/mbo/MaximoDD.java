/* Stand-in for the platform's data dictionary as the server hands it out: here it answers the domain translator. */
package psdi.mbo;

public class MaximoDD
{
	private final Translate translator = new Translate();

	public Translate getTranslator()
	{
		return translator;
	}
}
