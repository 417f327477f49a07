/*
 * Receives exhibition positions with a flag saying whether to cache them.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.model.ExhibitionPosition;

import java.util.List;

public interface SubjectView {
   void showSubjects(boolean needCache, List<ExhibitionPosition> positions);
}
