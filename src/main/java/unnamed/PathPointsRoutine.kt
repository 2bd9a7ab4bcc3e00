/*
 * Two ways to turn a start and end point into a PathResult: the finder's own search or its route
 * provider. Each yields null when nothing is found.
 */
package unnamed

import android.graphics.PointF

/**
 * Ermittelt Pfadpunkte über die Pfadsuche der Quelle.
 */
suspend fun collectPathPoints(source: PathFinder, startPoint: PathPoint, endPoint: PathPoint) =
    PathFinder.findPath(source, startPoint, endPoint).ifEmpty {
        null
    }?.let { PathResult.of(it) }

/**
 * Ermittelt Pfadpunkte über den Routenanbieter der Quelle.
 */
suspend fun requestPathPoints(source: PathFinder, startPoint: PathPoint, endPoint: PathPoint) =
    (source.routeProvider as RouteService).findRoute(
        RouteQuery(
            PointF(endPoint.x, endPoint.y),
            PointF(startPoint.x, startPoint.y),
            startPoint.level
        )
    )?.let { PathResult.of(RouteConverter.toPoints(it)) }
