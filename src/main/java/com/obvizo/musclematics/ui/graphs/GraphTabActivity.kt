/*
 * Shows an exercise's progress as two swipeable chart tabs: the first for reps or time, the second
 * for weight. Each tab keeps its own date range, which starts at one month ago and ends now.
 * onCreate reads the exercise id, name and config type from the launching intent, builds both
 * GraphFragment pages with those ranges, and wires up the pager, tabs and toolbar. The calendar
 * menu item opens a DateBottomSheetDialog with the current tab's range, and onClick stores the
 * saved range for that tab and passes it to the matching page.
 */
package com.obvizo.musclematics.ui.graphs

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.obvizo.musclematics.R
import com.obvizo.musclematics.ui.exerciseDetail.ExerciseDetailActivity
import com.obvizo.musclematics.ui.main.BaseActivity
import com.obvizo.musclematics.utils.CommonUtils
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.DateBottomSheetDialog
import com.obvizo.musclematics.utils.Logger
import java.sql.Timestamp
import java.util.Calendar

class GraphTabActivity : BaseActivity(), DateBottomSheetDialog.OnClickSave {

    /**
     * Stays -1 when the intent carries no exercise id extra.
     */
    private var exerciseId: Long = -1
    /**
     * Date bounds are epoch milliseconds, kept separately for each tab so switching tabs does not
     * lose either range. The -1 defaults are replaced in onCreate before any use.
     */
    var weightFromDate: Long = -1
    var weightToDate: Long = -1
    var repsFromDate: Long = -1
    var repsToDate: Long = -1
    /**
     * The adapter holds this same list, so the pages added in setupViewPager are the ones getItem
     * and getCount read.
     */
    var fragmentList: MutableList<Fragment> = ArrayList()
    lateinit var graphFragment: GraphFragment
    lateinit var weightFragment: GraphFragment
    lateinit var adapter: ViewPagerAdapter
    private var exerciseName: String = ""
    private var configTypeId: Int = -1
    /**
     * Set in onCreate and inflated by onCreateOptionsMenu.
     */
    private var optionMenu: Int = 0
    private lateinit var toolbar: Toolbar
    private lateinit var tablayout: TabLayout
    private lateinit var viewpager: ViewPager
    private lateinit var header_toolbar:TextView

    /**
     * Callback from DateBottomSheetDialog. When saveClick is false both ranges stay as they were.
     * The selected tab decides which range changes, the same tab index onOptionsItemSelected used
     * to fill the dialog.
     */
    override fun onClick(fromDate: Long, toDate: Long, saveClick: Boolean) {
        if (saveClick) {
            if (tablayout.selectedTabPosition == 0) {
                repsFromDate = fromDate
                repsToDate = toDate
                // instantiateItem returns the fragment the pager shows: the one built in onCreate,
                // or after a rotation the one the pager restored, which redraws for the new range.
                val fragment: GraphFragment = adapter.instantiateItem(viewpager, 0) as GraphFragment
                fragment.setData(exerciseId, configTypeId, repsFromDate, repsToDate)
            } else {
                weightFromDate = fromDate
                weightToDate = toDate
                val fragment: GraphFragment = adapter.instantiateItem(viewpager, 1) as GraphFragment
                fragment.setData(exerciseId, configTypeId, weightFromDate, weightToDate)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_graph_tab)
        optionMenu = R.menu.graph_menu
        exerciseId = intent.getLongExtra(Constants.EXERCISE_ID,-1)
        exerciseName = intent.getStringExtra(Constants.EXERCISE_NAME)
        configTypeId = intent.getIntExtra(Constants.CONFIG_TYPE,-1)
        toolbar = findViewById(R.id.toolbar)
        // Both tabs open on the same window. For example, opening on 15 March gives 15 February to
        // 15 March at the current time of day.
        repsFromDate = getFromDate()
        weightFromDate = getFromDate()
        repsToDate = Timestamp(Calendar.getInstance().time.time).time
        weightToDate = Timestamp(Calendar.getInstance().time.time).time

        // The first argument is the page index, matching adapter positions 0 and 1.
        graphFragment = GraphFragment.newInstance(0, exerciseId, configTypeId, repsFromDate, repsToDate)
        weightFragment = GraphFragment.newInstance(1, exerciseId, configTypeId, weightFromDate, weightToDate)

        viewpager = findViewById(R.id.viewpager)
        // Must run after both fragments are built, because setupViewPager puts them into
        // fragmentList.
        setupViewPager(viewpager)

        tablayout = findViewById(R.id.tabs)
        // Tab labels come from ViewPagerAdapter.getPageTitle.
        tablayout.setupWithViewPager(viewpager)

        header_toolbar = findViewById(R.id.header_toolbar)
        header_toolbar.text = CommonUtils.setGraphName(exerciseName)

        // The toolbar's own title is blanked and drawn transparent, so only header_toolbar shows
        // the exercise name.
        toolbar.title = ""
        toolbar.setTitleTextColor(resources.getColor(R.color.fui_transparent))
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViewPager(viewPager: ViewPager) {
        adapter = ViewPagerAdapter(supportFragmentManager, fragmentList)
        // Pages are added only while the list is empty, so it holds exactly two entries: reps or
        // time first, then weight.
        if (fragmentList.size == 0) {
            fragmentList.add(graphFragment)
            fragmentList.add(weightFragment)
            adapter.notifyDataSetChanged()
        }
        viewPager.adapter = adapter
    }

    // Timestamp of the same moment one month ago
    private fun getFromDate(): Long {
        val today = Calendar.getInstance()
        today.add(Calendar.MONTH, -1)
        return Timestamp(today.time.time).time
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Logger.d("MainActivity", "onOptionsItemSelected")
        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_calendar -> {
                if (tablayout.selectedTabPosition == 0) {
                    // Only the selected tab's range opens in the dialog, and the result returns
                    // through onClick.
                    DateBottomSheetDialog.newInstance(repsFromDate, repsToDate).show(supportFragmentManager, "dateDialog")
                } else {
                    DateBottomSheetDialog.newInstance(weightFromDate, weightToDate).show(supportFragmentManager, "dateDialog")
                }
                return true
            }
            R.id.action_info -> {
                val intent = Intent(this, ExerciseDetailActivity::class.java)
                // Passes the id under Constants.EXERCISEID, a different key from the EXERCISE_ID
                // this screen reads.
                intent.putExtra(Constants.EXERCISEID, exerciseId)
                startActivity(intent)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(optionMenu, menu)
        return true
    }


    inner class ViewPagerAdapter(
        manager: FragmentManager,
        var fragmentList: List<Fragment>
    ) : FragmentStatePagerAdapter(manager) {

        /**
         * Returns the prebuilt fragment at that position rather than creating a new one.
         */
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The single-space default applies only to positions other than 0 and 1, which a count
            // of two never reaches.
            var title = " "

            when (position) {
                // Only Constants.REP_BASED labels the first tab as reps. Any other config type,
                // including the -1 default, labels it as time.
                0 -> if (configTypeId == Constants.REP_BASED) { title = getString(R.string.reps) } else { title = getString(R.string.time) }
                1 -> title = getString(R.string.weight)
            }
            return title
        }

        override fun getCount(): Int {
            return fragmentList.size
        }


    }

}
