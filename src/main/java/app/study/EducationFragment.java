package app.study;

/**
 * 戒毒学员教育: 游客首页上的帮扶教案列表
 */
public class EducationFragment extends HelpResourceFragment {
}
