package cn.dradaria.fitapp.update.selfresearch;

/**
 * Declares no members; it can serve only as a type tag.
 */
public interface ISelfResearchProcessInfo {
}
