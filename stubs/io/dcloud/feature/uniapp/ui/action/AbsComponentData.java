// Stand-in for the uni-app host's component creation data: nothing here reads it.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
