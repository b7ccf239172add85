// Stand-in for the uni-app host's parent container of a component: nothing here reads it.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
