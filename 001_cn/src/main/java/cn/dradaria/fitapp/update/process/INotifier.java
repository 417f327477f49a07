/*
 * Contract that pairs a ResultInfo and a State with two inform calls, one of which is given a
 * State explicitly.
 */
package cn.dradaria.fitapp.update.process;

import cn.dradaria.fitapp.update.process.states.State;

public interface INotifier {
	public ResultInfo getResultInfo();

	public State getState();

	public void inform();

	public void inform(State state);

	public void setResultInfo(ResultInfo info);
}
