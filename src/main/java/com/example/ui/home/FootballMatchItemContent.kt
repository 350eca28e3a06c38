/*
 * Draws one selectable match card for a horizontal list of football matches. It shows the league,
 * kickoff time, status, teams, home/draw/away odds and three rows of market figures with up or
 * down arrows. The match list and a shared MutableState holding the selected match are passed in
 * at construction. Each call reads the match at the given index and compares its id with the
 * selected match's id to choose the highlight colours; a tap writes the match into that state.
 * Every card reads selectedMatch.value while composing, so a write recomposes them, and the old
 * card loses its highlight as the new one gains it.
 */
package com.example.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.brandPrimary
import java.text.SimpleDateFormat

// 比赛列表中的单个比赛卡片，点击后设为选中比赛
class FootballMatchItemContent(
    private val items: List<FootballMatch>,
    private val selectedMatch: MutableState<FootballMatch>
) {
    /**
     * Declared as an operator invoke, so the instance is called like a function with the item
     * scope and the index of the match to draw.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie in 0 until items.size, or items[index] throws before the card is
        // built. The list is captured at construction, so a changed list needs a new instance to
        // be shown.
        val match = items[index]
        // Selection is decided by id, not by object identity. A different instance with an equal
        // id still counts as selected, and two items sharing an id would both be highlighted.
        // Reading .value here subscribes this composition to the state, which is what lets a tap
        // elsewhere update this card.
        val isSelected = match.id == selectedMatch.value.id
        // The card is 230dp wide. When selected it gets a darker fill and a 1dp brand-coloured
        // border; otherwise it gets the standard card colours. A click assigns this match to the
        // shared state, and that triggers the recomposition that moves the highlight.
        Surface(
            modifier = Modifier.width(230.dp)
                .clickable(onClick = { selectedMatch.value = match }),
            color = if (isSelected) Color(0xFF1E2838) else CardBg,
            border = BorderStroke(1.dp, if (isSelected) brandPrimary else CardBorder),
            shape = RoundedCornerShape(12.dp)
        ) {
            // The 12dp padding leaves 206dp of content width inside the 230dp card. Every
            // fillMaxWidth row below shares that width, and spacedBy puts 8dp between the stacked
            // sections.
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The kickoff time is formatted with the pattern MM/dd HH:mm through
                // SimpleDateFormat, which uses the device's default locale and time zone. The
                // shown text therefore follows device settings, and a new formatter is built on
                // every recomposition.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 分类
                    Text(match.league, fontSize = 11.sp, color = brandPrimary)
                    // The weighted spacer takes all the width left after the league and time texts
                    // are measured, pushing the time to the right edge.
                    Spacer(modifier = Modifier.weight(1f))
                    // 比赛时间
                    Text(
                        SimpleDateFormat("MM/dd HH:mm").format(match.startTime),
                        fontSize = 10.sp,
                        color = TextGray
                    )
                }
                // 比赛状态
                Text(
                    match.status,
                    fontSize = 10.sp,
                    color = Color(0xFFFF9500)
                )
                // 主客队
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // 主队
                    Text(
                        match.homeTeam,
                        fontSize = 11.sp,
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        fontWeight = FontWeight.Normal,
                        modifier = Modifier.weight(1f),
                    )
                    // VS
                    Text(
                        "VS",
                        fontSize = 9.sp,
                        color = TextGray,
                        fontWeight = FontWeight.Bold
                    )
                    // 客队
                    Text(
                        match.awayTeam,
                        fontSize = 11.sp,
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        fontWeight = FontWeight.Normal,
                        modifier = Modifier.weight(1f)
                    )
                }
                // Three equal-weight columns split the 206dp row into thirds of about 68.7dp. Each
                // third centres a 44dp box, so home win, draw and away win line up evenly whatever
                // their text length. Only the two outer boxes get the red circular background; the
                // draw box is transparent and uses brand-coloured text instead.
                Row(modifier = Modifier.fillMaxWidth()) {
                    // 胜平负赔率
                    Column(modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        // 主胜赔率
                        Box(modifier = Modifier.size(44.dp)
                            .background(Color(0xFFFF4B4B),CircleShape),
                            contentAlignment = Alignment.Center,

                            ) {
                            // The value sits over the label, and both are centred inside the 44dp
                            // circle.
                            Column(horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center){
                                // The odds are printed by string interpolation, so the value's own
                                // toString text appears with no rounding or fixed decimal places.
                                Text("${match.homeOdds}",
                                    fontSize = 10.sp,
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold)
                                // Fixed label under the home odds. The draw and away columns
                                // repeat this value-over-label pattern with their own texts.
                                Text("主胜",
                                    fontSize = 9.sp,
                                    color = Color.White)
                            }
                        }
                    }
                    // 平局
                    Column(modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center) {
                        // 平赔率
                        Box(modifier = Modifier.size(44.dp),
                            contentAlignment = Alignment.Center) {
                            // Using the same 44dp box size as the outer columns keeps the three
                            // values level, even though this box has no background.
                            Column(horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center){
                                // The draw odds use brand colour for both value and label, which
                                // sets them apart from the red circles on either side.
                                Text("${match.drawOdds}",
                                    fontSize = 10.sp,
                                    color = brandPrimary,
                                    fontWeight = FontWeight.Bold)
                                Text("平",
                                    fontSize = 9.sp,
                                    color = brandPrimary)
                            }
                        }
                    }
                    // 客队赔率
                    Column(modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center) {
                        // 客胜赔率
                        Box(modifier = Modifier.size(44.dp)
                            .background(Color(0xFFFF4B4B),CircleShape),
                            contentAlignment = Alignment.Center,

                            ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center){
                                // The away odds mirror the home column: white text on the same red
                                // circle.
                                Text("${match.awayOdds}",
                                    fontSize = 10.sp,
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold)
                                Text("客胜",
                                    fontSize = 9.sp,
                                    color = Color.White)
                            }
                        }
                    }
                }
                // A 0.5dp divider at 5% white separates the headline odds from the market block
                // below.
                HorizontalDivider(
                    thickness = 0.5.dp,
                    color = Color.White.copy(0.05f)
                )
                // 版块2
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .background(Color.White.copy(0.05f),
                            RoundedCornerShape(10.dp)
                        ).padding(horizontal = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // 1个版块
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each market row gives its label a 0.2 weight and its odds area a 1
                        // weight, so the label gets 0.2/1.2 of the width. With the block's 10dp
                        // side padding the row is 186dp wide: the label gets 31dp and the odds
                        // area 155dp. The handicap text appends a literal .5, so an integer
                        // handicap of 1 shows 1.5 and -1 shows -1.5. The handicap is red only when
                        // above 0. The 0.8 alpha copy attaches to the green branch alone, so zero
                        // or negative shows translucent green.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // 让球盘口
                            Text(
                                "${match.handicap}.5",
                                fontSize = 10.sp,
                                color = if (match.handicap > 0) Color(0xFFFF4B4B) else Color(
                                    0xFF00E676
                                ).copy(
                                    0.8f
                                ),
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.weight(0.2f),
                                textAlign = TextAlign.Center,
                                maxLines = 1
                            )
                            // 赔率
                            Row(
                                modifier = Modifier.weight(1f),
                                horizontalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                // 主队
                                Row(
                                    modifier = Modifier.weight(1f),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // The home ratio always prints in 80% red through its
                                    // toString, whatever its value. Only the arrow beside it
                                    // reflects direction.
                                    Text(
                                        "${match.homeRatio}",
                                        fontSize = 10.sp,
                                        color = Color.Red.copy(
                                            0.8f
                                        ),
                                        fontWeight = FontWeight.Bold,
                                        maxLines = 1
                                    )
                                    // When isHomeHigher is true the arrow is a red up arrow; when
                                    // false it is a green down arrow. SpaceBetween pins the ratio
                                    // to the left edge of its 72.5dp cell and the arrow to the
                                    // right.
                                    Text(
                                        if (match.isHomeHigher) "↑" else "↓",
                                        fontSize = 9.sp,
                                        color = if (match.isHomeHigher) Color.Red else Color(
                                            0xFF00E676
                                        )
                                    )
                                }
                                // 客队
                                Row(
                                    modifier = Modifier.weight(1f),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // The away cell mirrors the home cell in layout and colour.
                                    // After the 10dp gap, each of the two cells has 72.5dp.
                                    Text(
                                        "${match.awayRatio}",
                                        fontSize = 10.sp,
                                        color = Color.Red.copy(
                                            0.8f
                                        ),
                                        fontWeight = FontWeight.Bold,
                                        maxLines = 1
                                    )
                                    // The arrow is driven by isAwayHigher alone, independent of
                                    // the home flag, so the two cells can point in opposite
                                    // directions.
                                    Text(
                                        if (match.isAwayHigher) "↑" else "↓",
                                        fontSize = 9.sp,
                                        color = if (match.isAwayHigher) Color.Red else Color(
                                            0xFF00E676
                                        )
                                    )
                                }
                            }
                        }
                        // 2个版块
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // 大小球盘口
                            Text(
                                "${match.overUnderLine}",
                                fontSize = 10.sp,
                                color = Color(
                                    0xFFFF4B4B
                                ),
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.weight(0.2f),
                                textAlign = TextAlign.Center,
                                maxLines = 1
                            )
                            // 赔率
                            Row(
                                modifier = Modifier.weight(1f),
                                horizontalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                // 大球
                                Row(
                                    modifier = Modifier.weight(1f),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // In this row the left slot holds overUnderLine instead of a
                                    // handicap, and the first cell is the fixed label "大" rather
                                    // than a number.
                                    Text(
                                        "大",
                                        fontSize = 10.sp,
                                        color = Color.Red.copy(
                                            0.8f
                                        ),
                                        fontWeight = FontWeight.Bold,
                                        maxLines = 1
                                    )
                                    // The first over/under cell pairs a fixed label with an arrow.
                                    // Both arrows in this row read isOverHigher, so in any one
                                    // composition they point the same way and share a colour.
                                    Text(
                                        if (match.isOverHigher) "↑" else "↓",
                                        fontSize = 9.sp,
                                        color = if (match.isOverHigher) Color.Red else Color(
                                            0xFF00E676
                                        )
                                    )
                                }
                                // 大球赔率
                                Row(
                                    modifier = Modifier.weight(1f),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // overOdds is printed through its toString in the same 80% red
                                    // as the other ratios.
                                    Text(
                                        "${match.overOdds}",
                                        fontSize = 10.sp,
                                        color = Color.Red.copy(
                                            0.8f
                                        ),
                                        fontWeight = FontWeight.Bold,
                                        maxLines = 1
                                    )
                                    // This repeats the arrow of the label cell, using the same
                                    // isOverHigher flag.
                                    Text(
                                        if (match.isOverHigher) "↑" else "↓",
                                        fontSize = 9.sp,
                                        color = if (match.isOverHigher) Color.Red else Color(
                                            0xFF00E676
                                        )
                                    )
                                }
                            }
                        }
                        // 3个版块
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The fixed label takes the 0.2 weight slot, 31dp by the split worked
                            // out above. It is centred and held to a single line by maxLines = 1.
                            Text(
                                "跟主让客时",
                                fontSize = 10.sp,
                                color = Color(
                                    0xFFFF4B4B
                                ),
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.weight(0.2f),
                                textAlign = TextAlign.Center,
                                maxLines = 1
                            )
                            // 赔率
                            Row(
                                modifier = Modifier.weight(1f),
                                horizontalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                // The third row keeps the same two-cell layout as the first two: a
                                // fixed label cell and a ratio cell, each 72.5dp.
                                Row(
                                    modifier = Modifier.weight(1f),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // This is a fixed text in the place where the first row shows
                                    // a numeric ratio. It keeps the same red styling so the
                                    // columns still match visually.
                                    Text(
                                        "拍家",
                                        fontSize = 10.sp,
                                        color = Color.Red.copy(
                                            0.8f
                                        ),
                                        fontWeight = FontWeight.Bold,
                                        maxLines = 1
                                    )
                                    // Both arrows in this row read isPlayerHigher, so the label
                                    // cell and the ratio cell always show the same direction and
                                    // colour.
                                    Text(
                                        if (match.isPlayerHigher) "↑" else "↓",
                                        fontSize = 9.sp,
                                        color = if (match.isPlayerHigher) Color.Red else Color(
                                            0xFF00E676
                                        )
                                    )
                                }
                                Row(
                                    modifier = Modifier.weight(1f),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // playerRatio is printed through its toString with no
                                    // formatting, like the other ratios.
                                    Text(
                                        "${match.playerRatio}",
                                        fontSize = 10.sp,
                                        color = Color.Red.copy(
                                            0.8f
                                        ),
                                        fontWeight = FontWeight.Bold,
                                        maxLines = 1
                                    )
                                    // The arrow uses the same flag as the label cell's arrow: true
                                    // gives a red up arrow, false a green down arrow.
                                    Text(
                                        if (match.isPlayerHigher) "↑" else "↓",
                                        fontSize = 9.sp,
                                        color = if (match.isPlayerHigher) Color.Red else Color(
                                            0xFF00E676
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
