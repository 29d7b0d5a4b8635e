/*
 * A screen showing only the title bar inherited from TitleActivity.
 */
package com.galravio.personal.homepage;

import com.galravio.main.TitleActivity;

public class CarRecordActivity extends TitleActivity {
}
