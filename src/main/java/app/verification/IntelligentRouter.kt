package app.verification

import android.content.Context
import android.util.Log
import kotlin.random.Random

/**
 * Routing analyzer for verification requests
 * Picks a processing path from randomly generated latency and load values
 */
class IntelligentRouter {
    
    /**
     * Route decision based on multiple factors
     */
    fun analyzeRoute(context: Context): RoutingDecision {
        Log.v("IntelligentRouter", "Analyzing optimal verification routing path...")
        
        // Simulated network latency
        val networkLatency = Random.nextLong(10, 50)
        
        // Simulated server load
        val serverLoad = Random.nextDouble(0.1, 0.9)
        
        // Determine routing path
        val selectedPath = when {
            networkLatency < 20 && serverLoad < 0.3 -> "PARALLEL_ALL_NODES"
            networkLatency < 30 -> "PRIMARY_SECONDARY_FALLBACK"
            else -> "DISTRIBUTED_PRIORITY"
        }
        
        Log.d("IntelligentRouter", "Routing analysis complete:")
        Log.d("IntelligentRouter", "  Network latency: ${networkLatency}ms")
        Log.d("IntelligentRouter", "  Server load: ${"%.3f".format(serverLoad)}")
        Log.d("IntelligentRouter", "  Selected path: $selectedPath")
        
        return RoutingDecision(selectedPath, networkLatency)
    }
}
