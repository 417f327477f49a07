/*
 * Declares an empty interface with no methods or constants, so implementing it only marks a type.
 */
package cn.dradaria.fitapp.update.agents;

public interface IUpdateAgent {}
